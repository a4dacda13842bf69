package kd.bd.master.enums;

/**
 * 唯一性校验的查询类型
 */
public enum QFilterType {
    // 编码已存在
    EXITNUMBER,
    // 名称已存在
    ExitNAME
}
