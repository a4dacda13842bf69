// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.MulComboProp.
package kd.bos.entity.property;

/** Multi-select combo: the value is the selected values joined as ",a,b,". */
public class MulComboProp extends ComboProp {
    public MulComboProp(String name) {
        super(name);
    }
}
