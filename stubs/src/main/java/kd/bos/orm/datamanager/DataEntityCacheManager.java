// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.datamanager.DataEntityCacheManager.
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stand-in store keeps no cache; clearing is recorded so the host can read it back. */
public class DataEntityCacheManager {

    private static final List<String> CLEARED = new CopyOnWriteArrayList<>();

    private final String entityName;

    public DataEntityCacheManager(String entityName) {
        this.entityName = entityName;
    }

    public void removeByDt() {
        CLEARED.add(entityName);
    }

    // read-back for the host

    public static List<String> getCleared() {
        return new ArrayList<>(CLEARED);
    }

    public static void reset() {
        CLEARED.clear();
    }
}
