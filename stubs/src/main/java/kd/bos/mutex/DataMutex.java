// Stand-in for the Kingdee Cosmic platform class kd.bos.mutex.DataMutex.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory lock table: one lock per (entity, data id, mutex group), held by a user.
 */
public class DataMutex implements Closeable {

    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    /** Who holds the lock on the data, or null if it is free. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        Map<String, String> info = LOCKS.get(key(dataObjId, groupId, entityKey));
        return info == null ? null : new HashMap<>(info);
    }

    @Override
    public void close() throws IOException {
    }

    // the lock table, shared with MutexHelper and open to the host

    /** Locks for the user; true if free or already held by that user. */
    public static synchronized boolean lock(String dataObjId, String groupId, String entityKey, String operationKey,
            long userId) {
        String key = key(dataObjId, groupId, entityKey);
        Map<String, String> held = LOCKS.get(key);
        if (held != null) {
            return String.valueOf(userId).equals(held.get("userid"));
        }
        Map<String, String> info = new HashMap<>();
        info.put("dataobjid", dataObjId);
        info.put("groupid", groupId);
        info.put("entitykey", entityKey);
        info.put("operationkey", operationKey);
        info.put("userid", String.valueOf(userId));
        LOCKS.put(key, info);
        return true;
    }

    public static void clearAll() {
        LOCKS.clear();
    }

    private static String key(String dataObjId, String groupId, String entityKey) {
        return entityKey + "|" + dataObjId + "|" + groupId;
    }
}
