// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.TableValueSetter.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Values of entry rows to create: field name to value, per row index. */
public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        if (fields != null) {
            for (String f : fields) {
                addField(f);
            }
        }
    }

    public void addField(String field) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
    }

    public void set(String field, Object value, int rowIndex) {
        addField(field);
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    /** Appends a row with values in the order of the fields. */
    public void addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length && i < fields.size(); i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
    }

    public List<String> getFields() {
        return fields;
    }

    public int getCount() {
        return rows.size();
    }

    public Object get(String field, int rowIndex) {
        return rowIndex < rows.size() ? rows.get(rowIndex).get(field) : null;
    }

    /** Values of one row (only the fields that were set). */
    public Map<String, Object> getRow(int rowIndex) {
        return rows.get(rowIndex);
    }
}
