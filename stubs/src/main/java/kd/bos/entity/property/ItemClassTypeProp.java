// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.ItemClassTypeProp.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Field naming the entity an ItemClassProp refers to; its items are entity names. */
public class ItemClassTypeProp extends TextProp {
    private final List<String> itemEntities = new ArrayList<>();

    public ItemClassTypeProp(String name) {
        super(name);
    }

    public List<String> getItemEntities() {
        return itemEntities;
    }

    public Map<String, DynamicObjectType> getItemTypes() {
        Map<String, DynamicObjectType> types = new LinkedHashMap<>();
        for (String entity : itemEntities) {
            types.put(entity, BasedataProp.typeOf(entity));
        }
        return types;
    }
}
