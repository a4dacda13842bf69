// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.LocaleDynamicObjectCollection.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Rows of a multi-language text, one per language, keyed by their "localeid". */
public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    public LocaleDynamicObjectCollection(DynamicObjectType type) {
        super(type);
    }

    public DynamicObject getOrCreateItemByLocaleId(String localeId) {
        for (DynamicObject row : this) {
            if (localeId != null && localeId.equals(row.getString("localeid"))) {
                return row;
            }
        }
        DynamicObject row = addNew();
        row.set("localeid", localeId);
        return row;
    }
}
