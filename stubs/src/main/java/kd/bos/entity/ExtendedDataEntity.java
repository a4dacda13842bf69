// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.ExtendedDataEntity.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** A data entity handed to validators. */
public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    /**
     * This stub drops both indexes; the platform class keeps them.
     */
    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** Pk of the bill, null while it has none (0). */
    public Object getBillPkId() {
        Object pk = dataEntity.getPkValue();
        if (pk == null || "0".equals(pk.toString()) || "".equals(pk.toString())) {
            return null;
        }
        return pk;
    }
}
