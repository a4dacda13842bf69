// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.plugin.args.BeforeOperationArgs.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeOperationArgs {

    private final DynamicObject[] dataEntities;

    /**
     * Unlike the platform class, this stub keeps no operation key.
     */
    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
