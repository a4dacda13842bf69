// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.FlexProp.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    public FlexProp(String name) {
        super(name);
    }
}
