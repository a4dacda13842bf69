// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.PKFieldProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** The primary key property "id" (long). */
public class PKFieldProp extends DynamicProperty {
    public PKFieldProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return 0L;
    }

    @Override
    public Object convert(Object value) {
        return Converters.toLong(value);
    }
}
