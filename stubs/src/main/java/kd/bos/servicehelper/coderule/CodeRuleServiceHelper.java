// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.coderule.CodeRuleServiceHelper.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Numbers only for entities the host gave a rule: prefix + running counter (from 1). No rule gives null.
 */
public class CodeRuleServiceHelper {

    private static final Map<String, String> PREFIXES = new ConcurrentHashMap<>();
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    public static String getNumber(String entityNumber, DynamicObject dataObject, String orgId) {
        String prefix = PREFIXES.get(entityNumber);
        if (prefix == null) {
            return null;
        }
        return prefix + COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
    }

    /** count numbers; without a rule an array of nulls. */
    public static String[] getBatchNumber(String entityNumber, DynamicObject dataObject, String orgId, int count) {
        String[] numbers = new String[Math.max(count, 0)];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = getNumber(entityNumber, dataObject, orgId);
        }
        return numbers;
    }

    // set-up for the host

    public static void setRule(String entityNumber, String prefix) {
        PREFIXES.put(entityNumber, prefix);
        COUNTERS.remove(entityNumber);
    }

    public static void reset() {
        PREFIXES.clear();
        COUNTERS.clear();
    }
}
