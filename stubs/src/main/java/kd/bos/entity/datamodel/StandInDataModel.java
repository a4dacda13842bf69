// Stand-in: the plain data model that the platform would give the plug-in.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class StandInDataModel extends AbstractFormDataModel {

    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();

    /** A model over a new object of the entity. */
    public StandInDataModel(String entityName) {
        this(BusinessDataServiceHelper.newDynamicObject(entityName));
    }

    /** A model over the given object (loaded or new). */
    public StandInDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        DynamicObjectType type = dataEntity.getDynamicObjectType();
        if (type instanceof MainEntityType) {
            return (MainEntityType) type;
        }
        return EntityMetadataCache.getDataEntityType(type.getName());
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String name) {
        String entry = dataEntity.containsProperty(name) ? null : entryOf(name);
        if (entry != null) {
            return getValue(name, getEntryCurrentRowIndex(entry));
        }
        return dataEntity.get(name);
    }

    /** A field of an entry is read in the given row (null when there is no such row); a header field ignores the row. */
    @Override
    public Object getValue(String name, int row) {
        String entry = entryOf(name);
        if (entry == null) {
            return dataEntity.get(name);
        }
        DynamicObject rowEntity = getEntryRowEntity(entry, row);
        return rowEntity == null ? null : rowEntity.get(name);
    }

    /**
     * Here setValue only writes the field. The platform's model also raises property-changed
     * events to form plug-ins, and this stub raises none.
     */
    @Override
    public void setValue(String name, Object value) {
        String entry = dataEntity.containsProperty(name) ? null : entryOf(name);
        if (entry != null) {
            setValue(name, value, getEntryCurrentRowIndex(entry));
            return;
        }
        set(dataEntity, name, value);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        String entry = entryOf(name);
        if (entry == null) {
            set(dataEntity, name, value);
            return;
        }
        set(getEntryEntity(entry).get(row), name, value);
    }

    private void set(DynamicObject target, String name, Object value) {
        IDataEntityProperty prop = target.getDynamicObjectType().getProperty(name);
        if (prop instanceof BasedataProp && "".equals(value)) {
            value = null;
        }
        target.set(name, value);
    }

    /** The entry (of the header) that has a field of this name, or null. */
    private String entryOf(String name) {
        for (IDataEntityProperty prop : dataEntity.getDynamicObjectType().getProperties()) {
            if (prop instanceof EntryProp) {
                DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(prop.getName());
                if (rows.getDynamicObjectType().getProperty(name) != null) {
                    return prop.getName();
                }
            }
        }
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryName, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** The focused row: the last one created or set, else the first, or -1 for an empty entry. */
    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        int count = getEntryRowCount(entryName);
        Integer current = currentRows.get(entryName);
        if (current == null) {
            return count > 0 ? 0 : -1;
        }
        return Math.min(current, count - 1);
    }

    /** Host set-up: the focused row of an entry. */
    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        DynamicObject row = rows.addNew();
        int index = rows.size() - 1;
        if (row.getDynamicObjectType().getProperty("seq") != null) {
            row.set("seq", index + 1);
        }
        currentRows.put(entryName, index);
        return index;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = createNewEntryRow(entryName);
        }
        return indexes;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, TableValueSetter values) {
        int count = values.getCount();
        int[] indexes = batchCreateNewEntryRow(entryName, count);
        DynamicObjectCollection rows = getEntryEntity(entryName);
        for (int i = 0; i < count; i++) {
            for (Map.Entry<String, Object> field : values.getRow(i).entrySet()) {
                set(rows.get(indexes[i]), field.getKey(), field.getValue());
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryRows(String entryName, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryName);
        int[] sorted = Arrays.stream(rows).distinct().sorted().toArray();
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
        for (int i = 0; i < entry.size(); i++) {
            if (entry.get(i).getDynamicObjectType().getProperty("seq") != null) {
                entry.get(i).set("seq", i + 1);
            }
        }
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
        currentRows.remove(entryName);
    }

    /**
     * Does nothing: this stub keeps no changed flag, while the platform's model records whether
     * its data has changed.
     */
    @Override
    public void setDataChanged(boolean changed) {
    }

    /**
     * beginInit and endInit do nothing here. In the platform they bracket a batch of changes so
     * that change events are held back, and this stub raises no such events.
     */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }
}
