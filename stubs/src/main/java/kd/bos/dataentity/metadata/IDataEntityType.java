// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.IDataEntityType.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    String getAlias();

    LocaleString getDisplayName();

    DataEntityPropertyCollection getProperties();

    IDataEntityType getParent();
}
