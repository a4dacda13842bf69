// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.basedata.AssistantDataServiceHelper.
package kd.bos.servicehelper.basedata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

/**
 * Use-org filter on bos_assistantdata_detail: the host's filter for the group, else "createorg" = org.
 */
public class AssistantDataServiceHelper {

    private static final Map<Long, QFilter> FILTERS = new ConcurrentHashMap<>();

    public static QFilter getAssistantDataFilter(Long groupId, Long orgId) {
        QFilter filter = groupId == null ? null : FILTERS.get(groupId);
        return filter != null ? filter : new QFilter("createorg", "=", orgId);
    }

    // set-up for the host

    public static void setAssistantDataFilter(long groupId, QFilter filter) {
        FILTERS.put(groupId, filter);
    }

    public static void reset() {
        FILTERS.clear();
    }
}
