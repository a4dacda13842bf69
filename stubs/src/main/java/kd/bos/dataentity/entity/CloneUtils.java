// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.CloneUtils.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

/** Deep copies of DynamicObjects; with clearPrimaryKeyValue the copy and its rows get id 0. */
public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    /**
     * onlyDbProperty is ignored in this stub, so every property is copied, whereas on the platform
     * true limits the copy to the properties kept in the database.
     */
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(IDataEntityType type, Object dataEntity) {
        return clone(dataEntity);
    }

    public Object clone(Object dataEntity) {
        return copyOf((DynamicObject) dataEntity, clearPrimaryKeyValue);
    }

    /** Stand-in helper: a deep copy (basedata references stay as they are). */
    public static DynamicObject copyOf(DynamicObject src, boolean clearPk) {
        return copy(src, clearPk, false, new IdentityHashMap<>());
    }

    /** Stand-in helper: copy of src with only the properties of the given (restricted) type. */
    public static DynamicObject copyRestricted(DynamicObject src, DynamicObjectType restricted) {
        DynamicObject full = copyOf(src, false);
        DynamicObject r = new DynamicObject(restricted, false);
        for (IDataEntityProperty p : restricted.getProperties()) {
            r.values.put(p.getName(), full.values.get(p.getName()));
        }
        r.getDataEntityState().setFromDatabase(src.getDataEntityState().getFromDatabase());
        return r;
    }

    /**
     * Stand-in helper: stores into target the values of every property of source's type; referenced
     * objects are kept by id plus a snapshot.
     */
    public static void mergeInto(DynamicObject target, DynamicObject source) {
        DynamicObject copy = copy(source, false, true, new IdentityHashMap<>());
        for (IDataEntityProperty p : source.getDynamicObjectType().getProperties()) {
            if (target.containsProperty(p.getName())) {
                target.values.put(target.getDynamicObjectType().getProperties().get(p.getName()).getName(),
                        copy.values.get(p.getName()));
            }
        }
    }

    /** Stand-in helper: the id a basedata value holds (object pk or unresolved id), null when empty. */
    public static Object refId(DynamicObject obj, String basedataProp) {
        IDataEntityProperty p = obj.getDynamicObjectType().getProperties().get(basedataProp);
        Object v = p == null ? null : obj.values.get(p.getName());
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof DynamicObject.Ref) {
            return ((DynamicObject.Ref) v).id;
        }
        return null;
    }

    private static DynamicObject copy(DynamicObject src, boolean clearPk, boolean storage,
            Map<Object, Object> seen) {
        Object done = seen.get(src);
        if (done != null) {
            return (DynamicObject) done;
        }
        DynamicObject dst = new DynamicObject(src.getDynamicObjectType(), false);
        seen.put(src, dst);
        for (Map.Entry<String, Object> e : src.values.entrySet()) {
            IDataEntityProperty p = src.getDynamicObjectType().getProperties().get(e.getKey());
            dst.values.put(e.getKey(), copyValue(p, e.getValue(), clearPk, storage, seen));
        }
        if (clearPk && dst.containsProperty("id")) {
            dst.values.put("id", 0L);
        }
        dst.getDataEntityState().setFromDatabase(!clearPk && src.getDataEntityState().getFromDatabase());
        return dst;
    }

    private static Object copyValue(IDataEntityProperty p, Object v, boolean clearPk, boolean storage,
            Map<Object, Object> seen) {
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            if (p instanceof BasedataProp) {
                DynamicObject c = copy(o, false, storage, seen);
                return storage ? new DynamicObject.Ref(o.getPkValue(), c) : c;
            }
            return copy(o, clearPk, storage, seen);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection dst = new DynamicObjectCollection(src.getDynamicObjectType());
            for (DynamicObject row : src) {
                dst.add(copy(row, clearPk, storage, seen));
            }
            return dst;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).copy();
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        return v;
    }
}
