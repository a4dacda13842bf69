// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.BooleanProp.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }

    @Override
    public Object convert(Object value) {
        return Converters.toBoolean(value);
    }
}
