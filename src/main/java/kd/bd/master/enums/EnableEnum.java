/*
 * Maps the enable status to the code "1", which filters compare with an enable field.
 */
package kd.bd.master.enums;

/**
 * 使用状态
 */
public enum EnableEnum {
    // 可用
    ENABLE("1");

    private final String code;

    EnableEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
