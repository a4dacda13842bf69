// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.FieldProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements IFieldHandle {
    public FieldProp(String name) {
        super(name);
    }
}
