// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.DecimalProp.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    public DecimalProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO;
    }

    @Override
    public Object convert(Object value) {
        return Converters.toDecimal(value);
    }
}
