// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.param.AppParam.
package kd.bos.entity.param;

/** Which app parameters to read: app and org; view type and account book are accepted and not kept. */
public class AppParam {

    private String appId;
    private Long orgId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setViewType(String viewType) {
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setActBookId(Long actBookId) {
    }
}
