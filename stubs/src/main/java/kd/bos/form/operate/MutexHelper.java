// Stand-in for the Kingdee Cosmic platform class kd.bos.form.operate.MutexHelper.
package kd.bos.form.operate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.mutex.DataMutex;

/**
 * Network mutex of form operations over DataMutex's lock table. All operations of an entity share the
 * group "default" unless the host maps an operation to another group.
 */
public class MutexHelper {

    public static final String DEFAULT_GROUP = "default";

    private static final Map<String, String> GROUPS = new ConcurrentHashMap<>();

    public static String getMutexGroupId(String entityKey, String operationKey) {
        return GROUPS.getOrDefault(entityKey + "|" + operationKey, DEFAULT_GROUP);
    }

    /** Takes the lock for the current user; false (with a message) if another user holds it. */
    public static boolean require(IFormView view, String entityKey, Object pk, String operationKey, boolean isStrict,
            StringBuilder errInfo) {
        String groupId = getMutexGroupId(entityKey, operationKey);
        long userId = RequestContext.get().getCurrUserId();
        boolean locked = DataMutex.lock(String.valueOf(pk), groupId, entityKey, operationKey, userId);
        if (!locked && errInfo != null) {
            errInfo.append("The data is locked by another user.");
        }
        return locked;
    }

    public static void release(String entityKey, String operationKey, Object pk) {
        DataMutex.unlock(String.valueOf(pk), getMutexGroupId(entityKey, operationKey), entityKey);
    }

    // set-up for the host

    public static void setMutexGroupId(String entityKey, String operationKey, String groupId) {
        GROUPS.put(entityKey + "|" + operationKey, groupId);
    }

    public static void reset() {
        GROUPS.clear();
        DataMutex.clearAll();
    }
}
