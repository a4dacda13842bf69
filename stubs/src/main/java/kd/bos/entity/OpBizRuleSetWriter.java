// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.OpBizRuleSetWriter.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Operation business-rule sets in an in-memory table: (entity, rule set) to operation keys. */
public class OpBizRuleSetWriter {

    private static final Map<String, List<String>> RULE_SETS = new ConcurrentHashMap<>();

    public static void saveOpBizRuleSet(String entityNumber, String ruleSet, List<String> opKeys) {
        RULE_SETS.put(key(entityNumber, ruleSet), new ArrayList<>(opKeys));
    }

    public static void deleteOpBizRuleSet(String entityNumber, String ruleSet) {
        RULE_SETS.remove(key(entityNumber, ruleSet));
    }

    // read-back for the host

    /** The operation keys saved for the entity and rule set, or null if none. */
    public static List<String> getOpBizRuleSet(String entityNumber, String ruleSet) {
        List<String> opKeys = RULE_SETS.get(key(entityNumber, ruleSet));
        return opKeys == null ? null : new ArrayList<>(opKeys);
    }

    public static void reset() {
        RULE_SETS.clear();
    }

    private static String key(String entityNumber, String ruleSet) {
        return entityNumber + "|" + ruleSet;
    }
}
