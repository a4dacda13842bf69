// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.LinkEntryType.
package kd.bos.entity;

/** Entry that records links to source bills (metadata field type "linkentry"). */
public class LinkEntryType extends EntryType {
    public LinkEntryType(String name) {
        super(name);
    }
}
