/*
 * Names the three related form ids for one base data type, the group detail, the group and the
 * classification. It can only be built through its three-argument constructor, and GroupStandMap
 * holds one per supported type.
 */
package kd.bd.master.vo;

public class GroupVo {
    // 分组明细类型
    private String groupDetail;

    //分组类型
    private String group;

    //分类类型
    private String groupstandard;

    public String getGroupDetail() {
        return groupDetail;
    }

    public void setGroupDetail(String groupDetail) {
        this.groupDetail = groupDetail;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroupstandard() {
        return groupstandard;
    }

    public void setGroupstandard(String groupstandard) {
        this.groupstandard = groupstandard;
    }

    public GroupVo(String groupDetail, String group, String groupstandard) {
        this.groupDetail = groupDetail;
        this.group = group;
        this.groupstandard = groupstandard;
    }
}
