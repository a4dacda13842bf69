// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DynamicObjectCollection.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType type;

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Appends a new row (seq numbered from 1 when the row type has "seq") and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        if (row.containsProperty("seq")) {
            row.set("seq", size() + 1);
        }
        add(row);
        return row;
    }
}
