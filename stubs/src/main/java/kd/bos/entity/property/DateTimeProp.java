// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.DateTimeProp.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    public DateTimeProp(String name) {
        super(name);
    }
}
