/*
 * Pairs a template material's key, held as text, with the Long primary key of the new material.
 */
package kd.bd.master.vo;

/**
 * 模板物料与新物料的主键对应
 */
public class MaterialValueVo {
    //模板物料主键
    private String key;
    //新物料主键
    private Long value;

    public MaterialValueVo(String key, Long value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Long getValue() {
        return value;
    }
}
