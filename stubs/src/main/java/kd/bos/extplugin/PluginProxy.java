// Stand-in for the Kingdee Cosmic platform class kd.bos.extplugin.PluginProxy.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Calls the extension plug-ins the host registered for an extension point, else the default implementation.
 */
public class PluginProxy<T> {

    private static final Map<String, List<Object>> EXTENSIONS = new ConcurrentHashMap<>();

    private final T defaultImpl;
    private final Class<T> type;
    private final String extPointName;

    private PluginProxy(T defaultImpl, Class<T> type, String extPointName) {
        this.defaultImpl = defaultImpl;
        this.type = type;
        this.extPointName = extPointName;
    }

    /**
     * The filter is ignored here, so every registered plug-in of the point is called; the platform
     * uses it to pick plug-ins.
     */
    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        return new PluginProxy<>(defaultImpl, type, extPointName);
    }

    /** Results of the registered extensions, or of the default implementation if there is none. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        List<T> plugins = extensions();
        if (plugins.isEmpty()) {
            if (defaultImpl != null) {
                results.add(call.apply(defaultImpl));
            }
            return results;
        }
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }

    private List<T> extensions() {
        List<T> plugins = new ArrayList<>();
        for (Object ext : EXTENSIONS.getOrDefault(extPointName, List.of())) {
            if (type.isInstance(ext)) {
                plugins.add(type.cast(ext));
            }
        }
        return plugins;
    }

    // set-up for the host

    public static void registerExtension(String extPointName, Object plugin) {
        EXTENSIONS.computeIfAbsent(extPointName, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    public static void reset() {
        EXTENSIONS.clear();
    }
}
