// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.EntityMetadataCache.
package kd.bos.entity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entity types loaded once from classpath resource metadata/<name>.json (see StandInMetadataLoader). */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return CACHE.computeIfAbsent(entityName, StandInMetadataLoader::load);
    }

    public static List<Map<String, Object>> getDataEntityOperate(String entityName) {
        return getDataEntityType(entityName).getOperations();
    }
}
