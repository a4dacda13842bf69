// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.events.ChangeData.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {

    private final DynamicObject dataEntity;

    /**
     * Row index, old value and new value are dropped here, unlike the platform class, which
     * returns them.
     */
    public ChangeData(DynamicObject dataEntity, int rowIndex, Object oldValue, Object newValue) {
        this.dataEntity = dataEntity;
    }

    /** The object whose field changed: the entry row for an entry field, else the header. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
