// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.operation.DeleteServiceHelper.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.StandInStore;

/** Removes stored objects; returns how many were removed. */
public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : StandInStore.find(entityName, filters)) {
            if (StandInStore.remove(entityName, obj.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
