// Stand-in for the Kingdee Cosmic platform class kd.bos.form.operate.MutexHelper.
package kd.bos.form.operate;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.mutex.DataMutex;

/**
 * Network mutex of form operations over DataMutex's lock table. All operations of an entity share the
 * group "default".
 */
public class MutexHelper {

    public static final String DEFAULT_GROUP = "default";

    public static String getMutexGroupId(String entityKey, String operationKey) {
        return DEFAULT_GROUP;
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

    // set-up for the host

    public static void reset() {
        DataMutex.clearAll();
    }
}
