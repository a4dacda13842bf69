// Stand-in for the Kingdee Cosmic platform class kd.bos.param.impl.ParameterReaderServiceImpl.
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bill parameters from settings keyed by entity. Nothing set gives an empty map.
 */
public class ParameterReaderServiceImpl {

    private static final Map<String, Map<String, Object>> BILL_PARAMS = new ConcurrentHashMap<>();

    public Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
        Map<String, Object> values = BILL_PARAMS.get(entityNumber);
        return values == null ? new HashMap<>() : new HashMap<>(values);
    }

    // set-up for the host

    public static void setBillParameter(String entityNumber, String name, Object value) {
        BILL_PARAMS.computeIfAbsent(entityNumber, k -> new ConcurrentHashMap<>()).put(name, value);
    }

    public static void reset() {
        BILL_PARAMS.clear();
    }
}
