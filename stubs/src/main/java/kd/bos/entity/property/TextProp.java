// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.TextProp.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    public TextProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return "";
    }

    @Override
    public Object convert(Object value) {
        return value == null || value instanceof String ? value : value.toString();
    }
}
