// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/** Base of every property: name, column alias, caption, owning type and a plain default value. */
public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private String alias;
    private LocaleString displayName;
    private IDataEntityType parent;

    public DynamicProperty(String name) {
        this.name = name;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** Value a new object holds for this property. */
    public Object getDefaultValue() {
        return null;
    }

    /** Value converted to the kind this property holds (stand-in helper). */
    public Object convert(Object value) {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
