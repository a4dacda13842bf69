// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.ComboProp.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends TextProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name) {
        super(name);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
