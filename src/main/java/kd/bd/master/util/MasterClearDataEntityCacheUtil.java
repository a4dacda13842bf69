/*
 * Clears the ORM data-entity cache for a table, but only when the given data entity has
 * contact-person entry rows.
 */
package kd.bd.master.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.datamanager.DataEntityCacheManager;

public class MasterClearDataEntityCacheUtil {

    /**
     * 清除实体缓存
     *
     * @param dataEntity
     * @param tableName
     */
    public static void clearDataEntityCache(DynamicObject dataEntity, String tableName) {
        //联系人标识
        DynamicObjectCollection linkmans = dataEntity.getDynamicObjectCollection("entry_linkman");
        // A missing or empty entry_linkman collection leaves the cache alone; otherwise a cache
        // manager for tableName runs removeByDt.
        if (linkmans != null && linkmans.size() > 0) {
            DataEntityCacheManager cacheManager = new DataEntityCacheManager(tableName);
            cacheManager.removeByDt();
        }
    }
}
