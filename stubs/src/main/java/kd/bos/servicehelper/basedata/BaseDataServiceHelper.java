// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Base-data control from settings: control strategy per entity (and org), control view, create-org lists and
 * control orgs. Plain defaults: no strategy (null), no control view (null), empty org lists (no restriction).
 * The use-org filter is "createorg" = org.
 */
public class BaseDataServiceHelper {

    /** The stand-in entity carrying a default control strategy (stubs/src/main/resources/metadata). */
    public static final String CTRL_STRATEGY_ENTITY = "bos_basedatactrlstrategy";

    private static final Map<String, String> DEFAULT_STRATEGY = new ConcurrentHashMap<>();
    private static final Map<String, String> ORG_STRATEGY = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObject> CTRL_VIEWS = new ConcurrentHashMap<>();
    private static final Map<String, List<Long>> CREATE_ORGS = new ConcurrentHashMap<>();
    private static final Map<String, List<Long>> CTRL_ORGS = new ConcurrentHashMap<>();
    private static final Map<String, List<Long>> REFRESHED_USE_RANGES = new ConcurrentHashMap<>();

    /** The control strategy of the entity for the org: the org's setting, else the entity's default. */
    public static String getBdCtrlStrgy(String entityNumber, String orgId) {
        String strategy = ORG_STRATEGY.get(entityNumber + "|" + orgId);
        return strategy != null ? strategy : DEFAULT_STRATEGY.get(entityNumber);
    }

    /** Org id text to control strategy, for the orgs that have one. */
    public static Map<String, String> getBdCtrlStrgyBatch(String entityNumber, List<Long> orgIds) {
        Map<String, String> result = new HashMap<>();
        if (orgIds != null) {
            for (Long orgId : orgIds) {
                String strategy = getBdCtrlStrgy(entityNumber, String.valueOf(orgId));
                if (strategy != null) {
                    result.put(String.valueOf(orgId), strategy);
                }
            }
        }
        return result;
    }

    /** An object with "defaultctrlstrategy" for the entity, or null if none is set. */
    public static DynamicObject getDefaultCtrlStrtgy(String entityNumber) {
        String strategy = DEFAULT_STRATEGY.get(entityNumber);
        if (strategy == null) {
            return null;
        }
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(CTRL_STRATEGY_ENTITY));
        obj.set("basedata", entityNumber);
        obj.set("defaultctrlstrategy", strategy);
        return obj;
    }

    public static DynamicObject getCtrlview(String entityNumber) {
        return CTRL_VIEWS.get(entityNumber);
    }

    public static List<Long> getCreateOrgList(String entityNumber, String appId) {
        List<Long> orgs = CREATE_ORGS.get(entityNumber);
        return orgs == null ? new ArrayList<>() : new ArrayList<>(orgs);
    }

    public static List<Long> getBdCtrlOrgs(String entityNumber) {
        List<Long> orgs = CTRL_ORGS.get(entityNumber);
        return orgs == null ? new ArrayList<>() : new ArrayList<>(orgs);
    }

    /** The filter for data the org may use. */
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    public static String getMasterIdPropName(String entityNumber) {
        return "masterid";
    }

    /** Sets "ctrlstrategy" on copied objects from the strategy of their create org, where one is set. */
    public static void fillCtrlStrategyFieldAfterCopy(String entityNumber, List<DynamicObject> objs) {
        if (objs == null) {
            return;
        }
        for (DynamicObject obj : objs) {
            if (!obj.containsProperty("ctrlstrategy") || !obj.containsProperty("createorg")) {
                continue;
            }
            DynamicObject createOrg = obj.getDynamicObject("createorg");
            String strategy = getBdCtrlStrgy(entityNumber,
                    createOrg == null ? null : String.valueOf(createOrg.getPkValue()));
            if (strategy != null) {
                obj.set("ctrlstrategy", strategy);
            }
        }
    }

    /** The platform's use-range bookkeeping after adding base data; nothing to keep here. */
    public static void baseDataAddnewHandler(DynamicObject[] objs) {
    }

    /** The platform's use-range cache refresh; no cache here, the orgs are kept for the host to read back. */
    public static void refreshBaseDataUseRange(String entityNumber, List<Long> orgIds) {
        REFRESHED_USE_RANGES.computeIfAbsent(entityNumber, k -> new ArrayList<>()).addAll(orgIds);
    }

    // set-up for the host

    public static void setDefaultCtrlStrategy(String entityNumber, String strategy) {
        DEFAULT_STRATEGY.put(entityNumber, strategy);
    }

    public static void setCtrlStrategy(String entityNumber, long orgId, String strategy) {
        ORG_STRATEGY.put(entityNumber + "|" + orgId, strategy);
    }

    /** The control view object (e.g. a stored view scheme) whose pk bos_org_structure rows refer to. */
    public static void setCtrlView(String entityNumber, DynamicObject view) {
        CTRL_VIEWS.put(entityNumber, view);
    }

    public static void setCreateOrgList(String entityNumber, List<Long> orgIds) {
        CREATE_ORGS.put(entityNumber, new ArrayList<>(orgIds));
    }

    public static void setBdCtrlOrgs(String entityNumber, List<Long> orgIds) {
        CTRL_ORGS.put(entityNumber, new ArrayList<>(orgIds));
    }

    public static void reset() {
        DEFAULT_STRATEGY.clear();
        ORG_STRATEGY.clear();
        CTRL_VIEWS.clear();
        CREATE_ORGS.clear();
        CTRL_ORGS.clear();
        REFRESHED_USE_RANGES.clear();
    }

    public static List<Long> getRefreshedUseRange(String entityNumber) {
        return REFRESHED_USE_RANGES.getOrDefault(entityNumber, new ArrayList<>());
    }
}
