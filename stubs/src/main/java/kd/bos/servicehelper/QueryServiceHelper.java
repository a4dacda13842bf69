// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.QueryServiceHelper.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

/**
 * Flat rows named as selected ("createorg.number", "x as y"); a basedata column gives the id, a
 * multi-language one the text in the current language; a path through an entry gives one row per entry row.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (StandInStore.Column c : StandInStore.columns(selectFields)) {
            if (rowType.getProperty(c.name) == null) {
                rowType.addProperty(new DynamicProperty(c.name));
            }
        }
        DynamicObjectCollection out = new DynamicObjectCollection(rowType);
        for (Map<String, Object> row : StandInStore.rows(entityName, selectFields, filters)) {
            DynamicObject obj = new DynamicObject(rowType);
            for (Map.Entry<String, Object> e : row.entrySet()) {
                obj.set(e.getKey(), e.getValue());
            }
            out.add(obj);
        }
        return out;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !StandInStore.find(entityName, filters).isEmpty();
    }
}
