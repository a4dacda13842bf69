// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.IDataModel.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/**
 * Only part of the platform interface; the real one also has members such as setItemValueByNumber.
 */
public interface IDataModel {

    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryName);

    int getEntryRowCount(String entryName);

    DynamicObject getEntryRowEntity(String entryName, int row);

    int getEntryCurrentRowIndex(String entryName);

    int createNewEntryRow(String entryName);

    int[] batchCreateNewEntryRow(String entryName, int count);

    void deleteEntryRows(String entryName, int[] rows);

    void deleteEntryData(String entryName);

    void setDataChanged(boolean changed);

    void beginInit();

    void endInit();
}
