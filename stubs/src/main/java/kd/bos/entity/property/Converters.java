// Stand-in helper of the kd.bos.entity.property stand-in classes (value conversions); not a platform class.
package kd.bos.entity.property;

import java.math.BigDecimal;

/** Stand-in helper: value conversions shared by the property classes. */
final class Converters {
    private Converters() {
    }

    static Object toLong(Object v) {
        if (v == null || v instanceof Long) {
            return v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    static Object toInt(Object v) {
        if (v == null || v instanceof Integer) {
            return v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static Object toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return v;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    static Object toBoolean(Object v) {
        if (v == null || v instanceof Boolean) {
            return v;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }
}
