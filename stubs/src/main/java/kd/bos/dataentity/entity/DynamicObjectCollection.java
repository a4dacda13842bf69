// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DynamicObjectCollection.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType type;
    private Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> rows) {
        this(type, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** Appends a new row (seq numbered from 1 when the row type has "seq") and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        if (row.containsProperty("seq")) {
            row.set("seq", size() + 1);
        }
        row.setParent(parent);
        add(row);
        return row;
    }
}
