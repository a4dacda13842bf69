/*
 * Describes one base data type for grouping: its form id, a short name, the group detail and
 * classification form ids, and a Long flag; GroupStandMap builds one instance for each supported
 * type.
 */
package kd.bd.master.vo;

public class GroupStandVo {
    // 基础资料
    private String type;

    /**
     * In GroupStandMap this is the form id without its bd_ prefix, for example supplier for
     * bd_supplier.
     */
    private String name;

    //分组明细单据
    private String groupdetailType;

    //分类
    private String groupstandardType;

    //基础分类标志
    private Long jbflbz;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupdetailType() {
        return groupdetailType;
    }

    public void setGroupdetailType(String groupdetailType) {
        this.groupdetailType = groupdetailType;
    }

    /**
     * Boxed Long, so it can be null after setJbflbz(null), and unboxing that value would throw.
     */
    public Long getJbflbz() {
        return jbflbz;
    }

    public void setJbflbz(Long jbflbz) {
        this.jbflbz = jbflbz;
    }

    public String getGroupstandardType() {
        return groupstandardType;
    }

    public void setGroupstandardType(String groupstandardType) {
        this.groupstandardType = groupstandardType;
    }

    public GroupStandVo(String type, String name, String groupdetailType, String groupstandardType, Long jbflbz) {
        this.type = type;
        this.name = name;
        this.groupdetailType = groupdetailType;
        this.groupstandardType = groupstandardType;
        this.jbflbz = jbflbz;
    }
}
