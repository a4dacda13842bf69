// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.org.OrgUnitServiceHelper.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {

    public static final long DEFAULT_ROOT_ORG_ID = 100000L;

    private static long rootOrgId = DEFAULT_ROOT_ORG_ID;

    public static long getRootOrgId() {
        return rootOrgId;
    }

    // set-up for the host

    public static void setRootOrgId(long id) {
        rootOrgId = id;
    }

    public static void reset() {
        rootOrgId = DEFAULT_ROOT_ORG_ID;
    }
}
