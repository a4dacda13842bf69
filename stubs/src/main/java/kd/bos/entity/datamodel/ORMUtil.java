// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.ORMUtil.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.StandInStore;

public class ORMUtil {
    /** Full name of a stored bd_admindivision; null when not stored. */
    public static String getAdminDivisionFullName(String adminDivisionId) {
        if (adminDivisionId == null || adminDivisionId.trim().isEmpty()) {
            return null;
        }
        DynamicObject division = StandInStore.get("bd_admindivision", adminDivisionId);
        if (division == null) {
            return null;
        }
        return division.getString("fullname");
    }
}
