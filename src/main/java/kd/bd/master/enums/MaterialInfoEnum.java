/*
 * Pairs each material business-info page's entity key with its display description. getDescByCode
 * finds a description by key with a linear scan over values().
 */
package kd.bd.master.enums;

/**
 * 物料业务信息页签
 */
public enum MaterialInfoEnum {
    PURCHASE("bd_materialpurchaseinfo", "采购信息"),
    SALE("bd_materialsalinfo", "销售信息"),
    INVENTORY("bd_materialinventoryinfo", "库存信息"),
    MANUFACTURE("bd_materialmftinfo", "生产信息"),
    CALCULATE("bd_materialcalinfo", "核算信息"),
    INSPECT("bd_inspect_cfg", "质检信息"),
    PLAN("mpdm_materialplan", "计划信息");

    private final String code;
    private final String desc;

    MaterialInfoEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * 根据页签标识获取页签描述
     * @param code 业务信息标识
     * @return 描述，未知标识返回空串
     */
    public static String getDescByCode(String code) {
        for (MaterialInfoEnum info : values()) {
            // Every constant has a non-null code, so a null argument matches nothing and gives the
            // empty string instead of throwing.
            if (info.code.equals(code)) {
                return info.desc;
            }
        }
        return "";
    }
}
