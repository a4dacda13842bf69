// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.ItemClassProp.
package kd.bos.entity.property;

/** Reference whose entity is named by the value of another field (typePropName). */
public class ItemClassProp extends BasedataProp {
    private String typePropName;

    public ItemClassProp(String name) {
        super(name);
    }

    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }
}
