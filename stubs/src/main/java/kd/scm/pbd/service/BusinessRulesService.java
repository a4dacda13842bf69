// Stand-in for the scm/pbd enterprise-information service IBusinessRulesService (another application).
package kd.scm.pbd.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * Enterprise information looked up by company name among the enterprises the host registered.
 * Answers are maps with "success", "message" and "data".
 */
public class BusinessRulesService {

    private static final Map<String, Map<String, Object>> ENTERPRISES = new ConcurrentHashMap<>();

    /** Fill on input: data is a copy of the bill, its entries kept, with the enterprise's fields (those the bill has) filled in. */
    public Map<String, Object> input(Long orgId, String billId, String scene, DynamicObject dataEntity) {
        Map<String, Object> fields = ENTERPRISES.get(nameOf(dataEntity));
        if (fields == null) {
            return fail();
        }
        DynamicObject data = (DynamicObject) new CloneUtils(false, false).clone(dataEntity);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (data.containsProperty(field.getKey())) {
                data.set(field.getKey(), field.getValue());
            }
        }
        return success(data);
    }

    /** Check: data is the map of the enterprise's fields. */
    public Map<String, Object> loadBusinessInfos(Long orgId, List<String> entityKeys, String scene,
            DynamicObject dataEntity) {
        Map<String, Object> fields = ENTERPRISES.get(nameOf(dataEntity));
        if (fields == null) {
            return fail();
        }
        return success(new HashMap<>(fields));
    }

    private static String nameOf(DynamicObject dataEntity) {
        Object name = dataEntity == null ? null : dataEntity.get("name");
        if (name instanceof ILocaleString localeName) {
            name = localeName.getLocaleValue();
        }
        return name == null ? "" : name.toString().trim();
    }

    private static Map<String, Object> success(Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("message", "");
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> fail() {
        Map<String, Object> result = new HashMap<>();
        result.put("success", false);
        result.put("message", "No enterprise of that name.");
        return result;
    }

    // set-up for the host

    /** Registers an enterprise by company name with its fields (e.g. societycreditcode, artificialperson). */
    public static void register(String name, Map<String, Object> fields) {
        ENTERPRISES.put(name, new HashMap<>(fields));
    }

    public static void reset() {
        ENTERPRISES.clear();
    }
}
