// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.param.AppParam.
package kd.bos.entity.param;

/** Which app parameters to read: app, view type, org and account book. */
public class AppParam {

    private String appId;
    private String viewType;
    private Long orgId;
    private Long actBookId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setActBookId(Long actBookId) {
        this.actBookId = actBookId;
    }
}
