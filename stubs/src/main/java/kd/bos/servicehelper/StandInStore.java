// Stand-in for the Kingdee Cosmic platform's data store: objects kept in memory, per entity, by pk.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Every read gives deep copies, so a change that is not saved does not show. Referenced (basedata)
 * objects are kept by id and read from the store when a loaded object's field is read.
 * Set-up for the host: put(obj) to seed data, clear() to empty everything.
 */
public final class StandInStore {
    private static final Map<String, Map<Object, DynamicObject>> DATA = new LinkedHashMap<>();
    /** Ids given by the store; far above the ids of DB.genLongId so they do not meet. */
    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000_000_000L);

    private StandInStore() {
    }

    public static synchronized void clear() {
        DATA.clear();
    }

    /** The pk as the store keys it: numbers (and digit strings) as Long. */
    public static Object normalizePk(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String) {
            String s = ((String) pk).trim();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                return s;
            }
        }
        return pk;
    }

    private static boolean isEmptyPk(Object pk) {
        Object n = normalizePk(pk);
        return n == null || Long.valueOf(0L).equals(n) || "".equals(n);
    }

    /** Gives ids to the object and its entry rows where they have none (0), in place. */
    public static void assignIds(DynamicObject obj) {
        if (obj.containsProperty("id") && isEmptyPk(obj.getPkValue())) {
            obj.set("id", NEXT_ID.incrementAndGet());
        }
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                if (rows != null) {
                    int seq = 1;
                    for (DynamicObject row : rows) {
                        assignIds(row);
                        if (row.containsProperty("seq") && row.getInt("seq") == 0) {
                            row.set("seq", seq);
                        }
                        seq++;
                    }
                }
            }
        }
    }

    /**
     * Stores a copy of obj (giving ids first, also written back to obj). An object of a type restricted
     * by a select list updates only its own properties of the stored object.
     */
    public static synchronized void put(DynamicObject obj) {
        assignIds(obj);
        String entity = obj.getDynamicObjectType().getName();
        Object pk = normalizePk(obj.getPkValue());
        Map<Object, DynamicObject> table = DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        DynamicObject target = table.get(pk);
        if (target == null) {
            target = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        }
        CloneUtils.mergeInto(target, obj);
        target.getDataEntityState().setFromDatabase(true);
        table.put(pk, target);
        obj.getDataEntityState().setFromDatabase(true);
    }

    public static synchronized boolean remove(String entity, Object pk) {
        Map<Object, DynamicObject> table = DATA.get(entity);
        return table != null && table.remove(normalizePk(pk)) != null;
    }

    public static synchronized boolean contains(String entity, Object pk) {
        Map<Object, DynamicObject> table = DATA.get(entity);
        return table != null && table.containsKey(normalizePk(pk));
    }

    /** Copy of the stored object, or null. */
    public static synchronized DynamicObject get(String entity, Object pk) {
        Map<Object, DynamicObject> table = DATA.get(entity);
        DynamicObject stored = table == null ? null : table.get(normalizePk(pk));
        return stored == null ? null : CloneUtils.copyOf(stored, false);
    }

    /** Copies of the stored objects of the entity that match all filters, in storing order. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        Map<Object, DynamicObject> table = DATA.get(entity);
        if (table == null) {
            return out;
        }
        for (DynamicObject stored : table.values()) {
            DynamicObject copy = CloneUtils.copyOf(stored, false);
            if (matches(copy, filters, Collections.emptyMap())) {
                out.add(copy);
            }
        }
        return out;
    }

    /** Entities that hold data. */
    public static synchronized List<String> entityNames() {
        return new ArrayList<>(DATA.keySet());
    }

    /** The stored objects themselves (read only: do not change them, do not read basedata values). */
    public static synchronized Collection<DynamicObject> storedObjects(String entity) {
        Map<Object, DynamicObject> table = DATA.get(entity);
        return table == null ? Collections.emptyList() : new ArrayList<>(table.values());
    }

    // ---------------------------------------------------------------- filter matching

    /** pinned: entry name to the one row a dotted path through that entry must use. */
    static boolean matches(DynamicObject obj, QFilter[] filters, Map<String, DynamicObject> pinned) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !matches(obj, f, pinned)) {
                return false;
            }
        }
        return true;
    }

    static boolean matches(DynamicObject obj, QFilter f, Map<String, DynamicObject> pinned) {
        boolean result = matchOne(obj, f, pinned);
        for (QFilter n : f.getNests()) {
            result = result && matches(obj, n, pinned);
        }
        return result;
    }

    private static boolean matchOne(DynamicObject obj, QFilter f, Map<String, DynamicObject> pinned) {
        String cp = f.getCP().trim().toLowerCase();
        String prop = f.getProperty();
        if ("1".equals(prop.trim())) {
            return true;
        }
        List<Object> leaves = leaves(obj, prop.trim().split("\\."), 0, pinned);
        for (Object leaf : leaves) {
            if (test(norm(leaf), cp, f.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean test(Object field, String cp, Object value) {
        switch (cp) {
            case "=":
                return same(field, norm(value));
            case "!=":
                return !same(field, norm(value));
            case "in":
                return inList(field, value);
            case "not in":
                return !inList(field, value);
            // Only =, !=, in and not in are matched. Any other comparison that the platform's
            // QFilter accepts, such as > or like, throws here.
            default:
                throw new UnsupportedOperationException("QFilter operator not supported by the stand-in: " + cp);
        }
    }

    private static boolean inList(Object field, Object value) {
        for (Object v : QFilter.valuesOf(value)) {
            if (same(field, norm(v))) {
                return true;
            }
        }
        return false;
    }

    /** Value as compared: objects by pk, multi-language text in the current language, booleans as "1"/"0". */
    static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return normalizePk(((DynamicObject) v).getPkValue());
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        return v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y) == 0;
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    /**
     * Values at a dotted path: through basedata into the referenced object, through entries into each
     * row (or the pinned row). A basedata at the end of the path gives the object, or its id (0 when empty).
     */
    static List<Object> leaves(DynamicObject obj, String[] segs, int i, Map<String, DynamicObject> pinned) {
        List<Object> out = new ArrayList<>();
        if (obj == null) {
            out.add(null);
            return out;
        }
        String seg = segs[i].trim();
        boolean last = i == segs.length - 1;
        IDataEntityProperty p = obj.getDynamicObjectType().getProperties().get(seg);
        if (p == null) {
            out.add(obj.get(seg));
            return out;
        }
        if (p instanceof EntryProp || p instanceof MulBasedataProp) {
            List<DynamicObject> rows = new ArrayList<>();
            DynamicObject pin = pinned.get(p.getName());
            if (pin != null) {
                rows.add(pin);
            } else {
                rows.addAll(obj.getDynamicObjectCollection(p.getName()));
            }
            if (last) {
                out.addAll(rows);
            } else if (rows.isEmpty()) {
                out.add(null);
            } else {
                for (DynamicObject row : rows) {
                    out.addAll(leaves(row, segs, i + 1, pinned));
                }
            }
            return out;
        }
        if (p instanceof BasedataProp) {
            boolean idNext = i == segs.length - 2 && "id".equalsIgnoreCase(segs[i + 1].trim());
            if (last || idNext) {
                Object ref = CloneUtils.refId(obj, p.getName());
                if (idNext || ref == null) {
                    out.add(ref == null ? 0L : ref);
                } else {
                    DynamicObject target = obj.getDynamicObject(p.getName());
                    out.add(target != null ? target : ref);
                }
                return out;
            }
            out.addAll(leaves(obj.getDynamicObject(p.getName()), segs, i + 1, pinned));
            return out;
        }
        Object v = obj.get(p.getName());
        if (last) {
            out.add(v);
        } else if (v instanceof DynamicObject) {
            out.addAll(leaves((DynamicObject) v, segs, i + 1, pinned));
        } else {
            out.add(null);
        }
        return out;
    }

    // ---------------------------------------------------------------- flat rows (QueryServiceHelper)

    /** One selected column: dotted path and the name it is given ("path as name"). */
    static final class Column {
        final String path;
        final String name;

        Column(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }

    static List<Column> columns(String selectFields) {
        List<Column> cols = new ArrayList<>();
        if (selectFields == null) {
            return cols;
        }
        for (String item : selectFields.split(",")) {
            String s = item.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] parts = s.split("(?i)\\s+as\\s+");
            String path = parts[0].trim();
            cols.add(new Column(path, parts.length > 1 ? parts[1].trim() : path));
        }
        return cols;
    }

    /** Flat rows of the matching objects: column name to value; one row per entry row for entry paths. */
    static synchronized List<Map<String, Object>> rows(String entity, String selectFields, QFilter[] filters) {
        List<Column> cols = columns(selectFields);
        List<Map<String, Object>> out = new ArrayList<>();
        Map<Object, DynamicObject> table = DATA.get(entity);
        if (table == null) {
            return out;
        }
        List<String> paths = new ArrayList<>();
        for (Column c : cols) {
            paths.add(c.path);
        }
        if (filters != null) {
            for (QFilter f : filters) {
                collectPaths(f, paths);
            }
        }
        for (DynamicObject stored : table.values()) {
            DynamicObject obj = CloneUtils.copyOf(stored, false);
            String entry = entryOf(obj, paths);
            List<Map<String, DynamicObject>> pins = new ArrayList<>();
            if (entry == null || obj.getDynamicObjectCollection(entry).isEmpty()) {
                pins.add(Collections.emptyMap());
            } else {
                for (DynamicObject row : obj.getDynamicObjectCollection(entry)) {
                    Map<String, DynamicObject> pin = new HashMap<>();
                    pin.put(entry, row);
                    pins.add(pin);
                }
            }
            for (Map<String, DynamicObject> pin : pins) {
                if (!matches(obj, filters, pin)) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                for (Column c : cols) {
                    List<Object> values = leaves(obj, c.path.split("\\."), 0, pin);
                    row.put(c.name, outValue(values.isEmpty() ? null : values.get(0)));
                }
                out.add(row);
            }
        }
        return out;
    }

    private static void collectPaths(QFilter f, List<String> paths) {
        if (f == null) {
            return;
        }
        if (f.getProperty() != null) {
            paths.add(f.getProperty().trim());
        }
        for (QFilter n : f.getNests()) {
            collectPaths(n, paths);
        }
    }

    private static String entryOf(DynamicObject obj, List<String> paths) {
        for (String path : paths) {
            String first = path.split("\\.")[0].trim();
            IDataEntityProperty p = obj.getDynamicObjectType().getProperties().get(first);
            if (p instanceof EntryProp && path.contains(".")) {
                return p.getName();
            }
        }
        return null;
    }

    private static Object outValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }
}
