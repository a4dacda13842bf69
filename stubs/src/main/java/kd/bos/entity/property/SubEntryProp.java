// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.SubEntryProp.
package kd.bos.entity.property;

/** Entry inside an entry row. */
public class SubEntryProp extends EntryProp {
    public SubEntryProp(String name) {
        super(name);
    }
}
