// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.query.QFilter.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

/**
 * A condition "property cp value" with AND-ed nested conditions. Matching against stored objects is
 * done by kd.bos.servicehelper.StandInStore. toString gives e.g. {@code number = 'abc'},
 * {@code enable in ('1','0')}, {@code id = 12}.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(other);
        }
        return this;
    }

    public List<QFilter> getNests() {
        return Collections.unmodifiableList(nests);
    }

    /** The value as a list: a collection or array gives its elements, one value a single element. */
    public static List<Object> valuesOf(Object value) {
        List<Object> out = new ArrayList<>();
        if (value instanceof Collection) {
            out.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                out.add(Array.get(value, i));
            }
        } else if (value != null) {
            out.add(value);
        }
        return out;
    }

    private static String literal(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "'1'" : "'0'";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    private String baseString() {
        String op = cp.trim().toLowerCase();
        if (op.equals("in") || op.equals("not in")) {
            StringJoiner j = new StringJoiner(",", "(", ")");
            for (Object v : valuesOf(value)) {
                j.add(literal(v));
            }
            return property + " " + op + " " + j;
        }
        return property + " " + cp + " " + literal(value);
    }

    @Override
    public String toString() {
        if (nests.isEmpty()) {
            return baseString();
        }
        StringBuilder sb = new StringBuilder("(").append(baseString()).append(")");
        for (QFilter n : nests) {
            sb.append(" AND (").append(n).append(')');
        }
        return sb.toString();
    }
}
