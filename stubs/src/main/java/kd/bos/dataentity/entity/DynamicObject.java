// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DynamicObject.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.servicehelper.StandInStore;

/**
 * Values held by property name. A basedata property "x" holds the referenced object (or, until it is
 * read, a reference by id that is resolved from the store) and answers "x_id" with its id.
 */
public class DynamicObject {
    /** A basedata value known by id only; snapshot is the object as it was when stored, if any. */
    static final class Ref {
        final Object id;
        final DynamicObject snapshot;

        Ref(Object id, DynamicObject snapshot) {
            this.id = id;
            this.snapshot = snapshot;
        }
    }

    private final DynamicObjectType type;
    final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this(type, true);
    }

    DynamicObject(DynamicObjectType type, boolean withDefaults) {
        this.type = type;
        if (withDefaults) {
            for (IDataEntityProperty p : type.getProperties()) {
                values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().get(name) != null;
    }

    private IDataEntityProperty requireProperty(String name) {
        IDataEntityProperty p = type.getProperties().get(name);
        if (p == null) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
        }
        return p;
    }

    /** The basedata property "x" when name is "x_id", else null. */
    private IDataEntityProperty idCompanionOf(String name) {
        if (name != null && name.length() > 3 && name.endsWith("_id")
                && type.getProperties().get(name) == null) {
            IDataEntityProperty p = type.getProperties().get(name.substring(0, name.length() - 3));
            if (p instanceof BasedataProp) {
                return p;
            }
        }
        return null;
    }

    public Object get(String name) {
        IDataEntityProperty companion = idCompanionOf(name);
        if (companion != null) {
            Object v = values.get(companion.getName());
            if (v instanceof DynamicObject) {
                return ((DynamicObject) v).getPkValue();
            }
            if (v instanceof Ref) {
                return ((Ref) v).id;
            }
            return 0L;
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperties().get(name) == null) {
            // a path through a basedata field, as "measureunitid.id"
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        IDataEntityProperty p = requireProperty(name);
        Object v = values.get(p.getName());
        if (v instanceof Ref && p instanceof BasedataProp) {
            DynamicObject resolved = resolve((BasedataProp) p, (Ref) v);
            if (resolved != null) {
                values.put(p.getName(), resolved);
            }
            return resolved;
        }
        return v;
    }

    private DynamicObject resolve(BasedataProp p, Ref ref) {
        String entity = p.getBaseEntityId();
        if (p instanceof ItemClassProp && ((ItemClassProp) p).getTypePropName() != null
                && containsProperty(((ItemClassProp) p).getTypePropName())) {
            Object typeValue = get(((ItemClassProp) p).getTypePropName());
            if (typeValue != null && !typeValue.toString().isEmpty()) {
                entity = typeValue.toString();
            }
        }
        DynamicObject found = entity == null ? null : StandInStore.get(entity, ref.id);
        if (found == null && ref.snapshot != null) {
            found = CloneUtils.copyOf(ref.snapshot, false);
        }
        return found;
    }

    public void set(String name, Object value) {
        IDataEntityProperty companion = idCompanionOf(name);
        if (companion != null) {
            values.put(companion.getName(), toRef(value));
            return;
        }
        IDataEntityProperty p = requireProperty(name);
        String key = p.getName();
        if (p instanceof BasedataProp) {
            values.put(key, toRef(value));
        } else if (p instanceof MuliLangTextProp) {
            if (value instanceof LocaleString) {
                values.put(key, ((LocaleString) value).copy());
            } else {
                Object old = values.get(key);
                LocaleString ls = old instanceof LocaleString ? ((LocaleString) old).copy() : new LocaleString();
                ls.setLocaleValue(value == null ? null : value.toString());
                values.put(key, ls);
            }
        } else {
            values.put(key, ((DynamicProperty) p).convert(value));
        }
    }

    private static Object toRef(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return value;
        }
        Object id = value;
        if (value instanceof Number) {
            id = ((Number) value).longValue();
        } else {
            String s = value.toString().trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                id = Long.parseLong(s);
            } catch (NumberFormatException e) {
                id = s;
            }
        }
        if (id instanceof Long && (Long) id == 0L) {
            return null;
        }
        return new Ref(id, null);
    }

    public Object getPkValue() {
        IDataEntityProperty pk = type.getProperties().get("id");
        return pk == null ? null : values.get(pk.getName());
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(String.valueOf(pk));
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : Long.parseLong(s);
    }

    public int getInt(String name) {
        Object v = get(name);
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    @Override
    public String toString() {
        return "DynamicObject[" + type.getName() + ", id=" + getPkValue() + "]";
    }
}
