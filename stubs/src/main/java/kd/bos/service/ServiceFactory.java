// Stand-in for the Kingdee Cosmic platform class kd.bos.service.ServiceFactory.
package kd.bos.service;

import java.util.Map;

import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceImpl;

/** Services by interface; only the log service is there. Unknown services give null. */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = Map.of(ILogService.class, new LogServiceImpl());

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
