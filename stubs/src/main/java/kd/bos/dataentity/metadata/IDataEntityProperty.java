// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.IDataEntityProperty.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    String getAlias();

    LocaleString getDisplayName();

    IDataEntityType getParent();
}
