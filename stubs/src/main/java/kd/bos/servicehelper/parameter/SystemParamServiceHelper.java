// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.parameter.SystemParamServiceHelper.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * App parameters from settings keyed by app id and org id. Nothing set gives an empty map.
 */
public class SystemParamServiceHelper {

    private static final Map<String, Map<String, Object>> PARAMS = new ConcurrentHashMap<>();

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        long orgId = appParam.getOrgId() == null ? OrgUnitServiceHelper.getRootOrgId() : appParam.getOrgId();
        Map<String, Object> values = PARAMS.get(key(appParam.getAppId(), orgId));
        return values == null ? new HashMap<>() : new HashMap<>(values);
    }

    // set-up for the host

    /** Sets one parameter of an app for an org. */
    public static void setAppParameter(String appId, long orgId, String name, Object value) {
        PARAMS.computeIfAbsent(key(appId, orgId), k -> new ConcurrentHashMap<>()).put(name, value);
    }

    /** Sets one parameter of an app for the root org (where the module reads its app parameters). */
    public static void setAppParameter(String appId, String name, Object value) {
        setAppParameter(appId, OrgUnitServiceHelper.getRootOrgId(), name, value);
    }

    public static void reset() {
        PARAMS.clear();
    }

    private static String key(String appId, long orgId) {
        return appId + "|" + orgId;
    }
}
