// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.ExtendedDataEntity.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** A data entity handed to validators, with its index in the batch. */
public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final int dataEntityIndex;
    private final int rowIndex;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
    }

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this(dataEntity, 0, 0);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /** Pk of the bill, null while it has none (0). */
    public Object getBillPkId() {
        Object pk = dataEntity.getPkValue();
        if (pk == null || "0".equals(pk.toString()) || "".equals(pk.toString())) {
            return null;
        }
        return pk;
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }
}
