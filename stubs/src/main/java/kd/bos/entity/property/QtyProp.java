// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.QtyProp.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {
    private String relatedUnit;

    public QtyProp(String name) {
        super(name);
    }

    /** Name of the unit field this quantity is measured in. */
    public String getRelatedUnit() {
        return relatedUnit;
    }

    public void setRelatedUnit(String relatedUnit) {
        this.relatedUnit = relatedUnit;
    }
}
