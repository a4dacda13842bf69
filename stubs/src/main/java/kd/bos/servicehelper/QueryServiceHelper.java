// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.QueryServiceHelper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowsDataSet;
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
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<Map<String, Object>> rows = rows(entityName, selectFields, filters, orderBy, top);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (StandInStore.Column c : StandInStore.columns(selectFields)) {
            if (rowType.getProperty(c.name) == null) {
                rowType.addProperty(new DynamicProperty(c.name));
            }
        }
        DynamicObjectCollection out = new DynamicObjectCollection(rowType);
        for (Map<String, Object> row : rows) {
            DynamicObject obj = new DynamicObject(rowType);
            for (Map.Entry<String, Object> e : row.entrySet()) {
                obj.set(e.getKey(), e.getValue());
            }
            out.add(obj);
        }
        return out;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !StandInStore.find(entityName, filters).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return StandInStore.contains(entityName, pk);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return new RowsDataSet(rows(entityName, selectFields, filters, orderBy, -1));
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        return new RowsDataSet(rows(entityName, selectFields, filters, orderBy, top));
    }

    private static List<Map<String, Object>> rows(String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<Map<String, Object>> rows = new ArrayList<>(StandInStore.rows(entityName, selectFields, filters));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            java.util.Comparator<Map<String, Object>> cmp = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                String col = words[0];
                java.util.Comparator<Map<String, Object>> c =
                        (a, b) -> BusinessDataServiceHelper.compareValues(a.get(col), b.get(col));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    c = c.reversed();
                }
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            rows.sort(cmp);
        }
        if (top >= 0 && rows.size() > top) {
            rows = new ArrayList<>(rows.subList(0, top));
        }
        return rows;
    }
}
