// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.TableValueSetter.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Values of entry rows to create: field name to value, per row index. */
public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /**
     * This stub ignores the fields; the platform class registers them.
     */
    public TableValueSetter(String... fields) {
    }

    public void set(String field, Object value, int rowIndex) {
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    public int getCount() {
        return rows.size();
    }

    /** Values of one row (only the fields that were set). */
    public Map<String, Object> getRow(int rowIndex) {
        return rows.get(rowIndex);
    }
}
