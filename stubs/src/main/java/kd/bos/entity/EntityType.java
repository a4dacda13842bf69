// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.EntityType.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;

public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }

    /** Field properties of this entity (not of its entries), by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof IFieldHandle) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }

    /** Property by name, searched in this entity then in its entries. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty p = getProperty(name);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty child : getProperties()) {
            if (child instanceof EntryProp && ((EntryProp) child).getItemType() instanceof EntityType) {
                p = ((EntityType) ((EntryProp) child).getItemType()).findProperty(name);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** This entity and all entries below it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collectEntities(this, all);
        return all;
    }

    /** Field properties of this entity and all entries below it, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (EntityType t : getAllEntities().values()) {
            for (Map.Entry<String, IDataEntityProperty> e : t.getFields().entrySet()) {
                all.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        return all;
    }

    private static void collectEntities(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType() instanceof EntityType) {
                collectEntities((EntityType) ((EntryProp) p).getItemType(), all);
            }
        }
    }
}
