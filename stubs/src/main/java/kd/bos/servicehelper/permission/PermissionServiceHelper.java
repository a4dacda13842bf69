// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.permission.PermissionServiceHelper.
package kd.bos.servicehelper.permission;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Every permission is granted (1) unless the host denied it (0).
 */
public class PermissionServiceHelper {

    private record Denial(Long userId, Long orgId, String entity, String permItem) {

        boolean matches(long user, Long org, String entityNum, String item) {
            return (userId == null || userId == user)
                    && (orgId == null || Objects.equals(orgId, org))
                    && (entity == null || entity.equals(entityNum))
                    && (permItem == null || permItem.equals(item));
        }
    }

    private static final Set<Denial> DENIALS = new CopyOnWriteArraySet<>();

    public static int checkPermission(long userId, String dimType, Long dimId, String appId, String entityNum,
            String permItemId) {
        for (Denial denial : DENIALS) {
            if (denial.matches(userId, dimId, entityNum, permItemId)) {
                return 0;
            }
        }
        return 1;
    }

    // set-up for the host

    /** Denies a permission item on an entity in an org; a null argument stands for any. */
    public static void deny(Long orgId, String entityNum, String permItemId) {
        DENIALS.add(new Denial(null, orgId, entityNum, permItemId));
    }

    /** Denies for one user only; a null argument stands for any. */
    public static void deny(Long userId, Long orgId, String entityNum, String permItemId) {
        DENIALS.add(new Denial(userId, orgId, entityNum, permItemId));
    }

    public static void reset() {
        DENIALS.clear();
    }
}
