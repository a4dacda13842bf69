// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.IntegerProp.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    public IntegerProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return 0;
    }

    @Override
    public Object convert(Object value) {
        return Converters.toInt(value);
    }
}
