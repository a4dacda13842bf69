// Stand-in for the Kingdee Cosmic platform class kd.bos.base.BaseShowParameter.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {

    private long useOrgId;

    public long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }
}
