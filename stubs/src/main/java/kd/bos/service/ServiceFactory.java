// Stand-in for the Kingdee Cosmic platform class kd.bos.service.ServiceFactory.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceImpl;

/** Services by interface; the log service is there by default. Unknown services give null. */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        reset();
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    // set-up for the host

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static void reset() {
        SERVICES.clear();
        SERVICES.put(ILogService.class, new LogServiceImpl());
    }
}
