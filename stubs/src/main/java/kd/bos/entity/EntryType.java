// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.EntryType.
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name) {
        super(name);
    }
}
