// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.operation.SaveServiceHelper.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.StandInStore;

/** Stores the objects (new ones and their entry rows get ids); returns the same objects. */
public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        if (dataEntities == null) {
            return new Object[0];
        }
        for (DynamicObject obj : dataEntities) {
            StandInStore.put(obj);
        }
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        save(new DynamicObject[] {dataEntity});
    }
}
