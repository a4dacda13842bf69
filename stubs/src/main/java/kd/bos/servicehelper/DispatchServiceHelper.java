// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.DispatchServiceHelper.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.scm.pbd.service.BusinessRulesService;

/**
 * Calls a method, by reflection, on the service object registered for (app, service name).
 * scm/pbd "IBusinessRulesService" is registered by default.
 */
public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        reset();
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Object service = SERVICES.get(key(appId, serviceName));
        if (service == null) {
            throw new IllegalStateException("No service " + serviceName + " registered for app " + appId);
        }
        Object[] args = params == null ? new Object[0] : params;
        Method method = findMethod(service.getClass(), methodName, args);
        try {
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] paramTypes = method.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < args.length && fits; i++) {
                fits = args[i] == null ? !paramTypes[i].isPrimitive() : wrap(paramTypes[i]).isInstance(args[i]);
            }
            if (fits) {
                return method;
            }
        }
        throw new IllegalStateException("No method " + name + " with " + args.length + " fitting arguments on "
                + type.getName());
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        return Object.class;
    }

    // set-up for the host

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(key(appId, serviceName), service);
    }

    /** Only the default services again. */
    public static void reset() {
        SERVICES.clear();
        register("pbd", "IBusinessRulesService", new BusinessRulesService());
    }

    private static String key(String appId, String serviceName) {
        return appId + "|" + serviceName;
    }
}
