// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.BusinessDataServiceHelper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** Loads copies of stored objects; a select list restricts the properties (id is always kept). */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    // ------------------------------------------------------------ load

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = StandInStore.find(entityName, filters);
        DynamicObjectType type = restrictedType(entityName, selectFields);
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject obj : found) {
            out.add(restrict(obj, type));
        }
        return out.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> out = new ArrayList<>();
        if (pks == null) {
            return new DynamicObject[0];
        }
        for (Object pk : pks) {
            DynamicObject obj = StandInStore.get(type.getName(), pk);
            if (obj != null) {
                out.add(restrict(obj, type));
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    // ------------------------------------------------------------ loadSingle

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, entityName, null);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
        DynamicObject obj = StandInStore.get(entityName, pk);
        return obj == null ? null : restrict(obj, restrictedType(entityName, selectFields));
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, null, filters);
        return objs.length == 0 ? null : objs[0];
    }

    /**
     * The FromCache variants read the store directly, with no cache in between, so every call sees
     * the latest saved data. In the platform a cached copy may be served instead.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
        return loadSingle(pk, entityName, selectFields);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    // ------------------------------------------------------------ loadFromCache (pk -> object)

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return toMap(load(entityName, null, filters));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        return toMap(load(entityName, selectFields, filters));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return toMap(load(pks, EntityMetadataCache.getDataEntityType(entityName)));
    }

    // ------------------------------------------------------------ helpers

    private static Map<Object, DynamicObject> toMap(DynamicObject[] objs) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : objs) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }

    private static DynamicObject restrict(DynamicObject obj, DynamicObjectType type) {
        DynamicObject r = obj.getDynamicObjectType() == type ? obj : CloneUtils.copyRestricted(obj, type);
        r.getDataEntityState().setFromDatabase(true);
        return r;
    }

    /**
     * Type holding only the top-level properties named in the select list ("a,b.c as x" keeps a and b),
     * plus id; the full type when the list is empty or "*".
     */
    private static DynamicObjectType restrictedType(String entityName, String selectFields) {
        MainEntityType full = EntityMetadataCache.getDataEntityType(entityName);
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            return full;
        }
        List<String> names = new ArrayList<>();
        names.add("id");
        for (StandInStore.Column c : StandInStore.columns(selectFields)) {
            String first = c.path.split("\\.")[0].trim();
            IDataEntityProperty p = full.getProperty(first);
            if (p == null && first.toLowerCase().endsWith("_id")) {
                p = full.getProperty(first.substring(0, first.length() - 3));
            }
            if (p == null) {
                throw new IllegalArgumentException("Entity " + entityName + " has no property " + first);
            }
            if (!names.contains(p.getName())) {
                names.add(p.getName());
            }
        }
        MainEntityType r = new MainEntityType(full.getName());
        r.setAlias(full.getAlias());
        r.setDisplayName(full.getDisplayName());
        r.setAppId(full.getAppId());
        r.setOperations(full.getOperations());
        for (IDataEntityProperty p : full.getProperties()) {
            if (names.contains(p.getName())) {
                r.getProperties().add(p);
            }
        }
        return r;
    }
}
