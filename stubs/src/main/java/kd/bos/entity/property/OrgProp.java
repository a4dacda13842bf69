// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.OrgProp.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    private String orgFunc;

    public OrgProp(String name) {
        super(name);
    }

    /** Business function of the org (e.g. "01"), from metadata "orgFunc". */
    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }
}
