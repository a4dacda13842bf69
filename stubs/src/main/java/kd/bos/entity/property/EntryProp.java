// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.EntryProp.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Entry (child rows); the value is a DynamicObjectCollection of rows of getItemType(). */
public class EntryProp extends DynamicProperty {
    private DynamicObjectType itemType;

    public EntryProp(String name) {
        super(name);
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }
}
