// Stand-in helper for DB (not a platform class): a DataSet over materialised rows, as DB.queryDataSet gives it.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class RowsDataSet implements DataSet {

    private final List<Row> rows = new ArrayList<>();
    private int pos;

    /** Each map is one row, column name to value, in column order; names are looked up ignoring case. */
    public RowsDataSet(List<Map<String, Object>> rows) {
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                this.rows.add(new MapRow(row));
            }
        }
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(pos++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public DataSet copy() {
        RowsDataSet copy = new RowsDataSet(null);
        copy.rows.addAll(rows.subList(pos, rows.size()));
        return copy;
    }

    @Override
    public void close() {
        pos = rows.size();
    }

    private static final class MapRow implements Row {
        private final List<String> names = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        MapRow(Map<String, Object> row) {
            for (Map.Entry<String, Object> e : row.entrySet()) {
                names.add(e.getKey());
                values.add(e.getValue());
            }
        }

        @Override
        public Object get(String column) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase(column)) {
                    return values.get(i);
                }
            }
            throw new IllegalArgumentException("No column " + column + " in row " + names);
        }

        @Override
        public String getString(String column) {
            Object v = get(column);
            return v == null ? null : String.valueOf(v);
        }

        @Override
        public Long getLong(String column) {
            Object v = get(column);
            if (v == null) {
                return null;
            }
            return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(v.toString().trim());
        }
    }
}
