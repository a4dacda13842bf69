// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    /** Property by name, ignoring case; null when absent. */
    public IDataEntityProperty get(String name) {
        if (name == null) {
            return null;
        }
        for (IDataEntityProperty p : this) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        for (IDataEntityProperty p : this) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}
