// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.query.QFilter.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

/**
 * A condition "property cp value" with AND/OR nested conditions. Matching against stored objects is
 * done by kd.bos.servicehelper.StandInStore. toString gives e.g. {@code number = 'abc'},
 * {@code enable in ('1','0')}, {@code id = 12}.
 */
public class QFilter {
    /** One nested condition and how it joins ("AND" / "OR"). */
    public static final class Nest {
        private final String op;
        private final QFilter filter;

        Nest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Nest> nests = new ArrayList<>();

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
            nests.add(new Nest("AND", other));
        }
        return this;
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Nest("OR", other));
        }
        return this;
    }

    public List<Nest> getNests() {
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
        for (Nest n : nests) {
            sb.append(' ').append(n.op).append(" (").append(n.filter).append(')');
        }
        return sb.toString();
    }
}
