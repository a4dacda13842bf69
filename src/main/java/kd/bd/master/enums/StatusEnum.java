/*
 * Maps data statuses to their stored codes; AUDIT is stored as "C".
 */
package kd.bd.master.enums;

/**
 * 数据状态
 */
public enum StatusEnum {
    // 已审核
    AUDIT("C");

    private final String code;

    StatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
