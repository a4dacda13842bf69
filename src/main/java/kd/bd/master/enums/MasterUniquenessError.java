package kd.bd.master.enums;

/**
 * 主数据唯一性校验的错误类型
 */
public enum MasterUniquenessError {
    // 创建组织为空
    ORGNOEXIST,
    // 保存：同一创建组织下编码已存在
    ORGNUMBEREXIT,
    // 提交：同一创建组织下编码已存在
    ORGNUMBEREXITSUMBIT,
    // 保存：同一创建组织下名称已存在
    ORGNAMEEXIT,
    // 提交：同一创建组织下名称已存在
    ORGNAMEEXITSUMBIT,
    // 身份证号为空
    IDCARDNOEXIST,
    // 保存：姓名和身份证号已存在
    NAMEANDIDCARDEXIT,
    // 提交：姓名和身份证号已存在
    NAMEANDIDCARDEXITSUMBIT
}
