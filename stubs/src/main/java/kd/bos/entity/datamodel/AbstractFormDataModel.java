// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.AbstractFormDataModel.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    public abstract int[] batchCreateNewEntryRow(String entryName, TableValueSetter values);
}
