// Stand-in for the Kingdee Cosmic platform class kd.bos.context.RequestContext.
package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * One process-wide context: current user, org and language. The host sets them with the static setters
 * (callable as RequestContext.setOrgId(..) or RequestContext.get().setOrgId(..)).
 */
public class RequestContext {

    public static final long DEFAULT_USER_ID = 0L;
    public static final long DEFAULT_ORG_ID = 100000L;

    private static final RequestContext INSTANCE = new RequestContext();

    private static long currUserId = DEFAULT_USER_ID;
    private static long orgId = DEFAULT_ORG_ID;
    private static Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    /** The org the user logged in to, as its id text. */
    public String getLoginOrg() {
        return String.valueOf(orgId);
    }

    public Lang getLang() {
        return lang;
    }

    // set-up for the host

    public static void setCurrUserId(long userId) {
        currUserId = userId;
    }

    public static void setOrgId(long id) {
        orgId = id;
    }

    public static void setLang(Lang value) {
        lang = value == null ? Lang.zh_CN : value;
    }

    public static void reset() {
        currUserId = DEFAULT_USER_ID;
        orgId = DEFAULT_ORG_ID;
        lang = Lang.zh_CN;
    }
}
