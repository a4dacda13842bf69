/*
 * Maps each enterprise partner type to its stored string code, so the codes run 1, 2, 3, 5.
 */
package kd.bd.master.enums;

/**
 * 伙伴类型
 */
public enum PartnerType {
    // 法人企业
    CORPORATEENTERPRISES("1"),
    // 非法人企业
    NOCORPORATEENTERPRISES("2"),
    // 非企业单位
    NONENTERPRISEUNIT("3"),
    // 个体户
    INDIVIDUALHOUSEHOLD("5");
    // 个人为 "4"，不在企业类型之列

    private final String value;

    PartnerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
