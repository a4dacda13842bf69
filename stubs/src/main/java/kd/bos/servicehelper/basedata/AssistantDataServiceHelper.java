// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.basedata.AssistantDataServiceHelper.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

/**
 * Use-org filter on bos_assistantdata_detail: "createorg" = org.
 */
public class AssistantDataServiceHelper {

    public static QFilter getAssistantDataFilter(Long groupId, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
