// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.LongProp.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    public LongProp(String name) {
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
