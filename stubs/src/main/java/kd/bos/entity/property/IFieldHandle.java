// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.IFieldHandle.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/** Marks a property that is a field of a form (as opposed to the pk or an entry). */
public interface IFieldHandle {
    LocaleString getDisplayName();
}
