// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.BasedataProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;

/** Reference to another entity's object; the value is that DynamicObject and "name_id" its id. */
public class BasedataProp extends FieldProp {
    private String baseEntityId;
    private String displayProp = "name";

    public BasedataProp(String name) {
        super(name);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** Type of the referenced entity, loaded by name (an empty type of that name when it has no metadata). */
    public IDataEntityType getComplexType() {
        return typeOf(baseEntityId == null ? "" : baseEntityId);
    }

    static DynamicObjectType typeOf(String entity) {
        try {
            return EntityMetadataCache.getDataEntityType(entity);
        } catch (KDException e) {
            return new DynamicObjectType(entity);
        }
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
