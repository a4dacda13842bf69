// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.MulBasedataProp.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Multi-select reference. The value is a DynamicObjectCollection whose rows hold the referenced
 * object in "fbasedataid" (and its id in "fbasedataid_id"); the alias is the table name.
 */
public class MulBasedataProp extends DynamicProperty implements IFieldHandle {
    private String baseEntityId;
    private DynamicObjectType itemType;

    public MulBasedataProp(String name) {
        super(name);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
        DynamicObjectType t = new DynamicObjectType(getName());
        t.addProperty(new PKFieldProp("pkid"));
        BasedataProp ref = new BasedataProp("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        ref.setAlias("fbasedataid");
        t.addProperty(ref);
        this.itemType = t;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }
}
