/*
 * Gives each material type its stored string code, "1" to "4", read through getCode.
 */
package kd.bd.master.enums;

/**
 * 物料类型
 */
public enum MaterialTypeEnum {
    // 物资
    SUPPLIES("1"),
    // 费用
    FEE("2"),
    // 服务
    SERVICE("3"),
    // 资产
    ASSET("4");

    private final String code;

    MaterialTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
