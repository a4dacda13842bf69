/*
 * Checks three small helpers. MultiLangUtil captions a dotted field path by its field captions,
 * and OperteUtils maps an operation id to its name. MasterClearDataEntityCacheUtil clears an
 * entity's cache only in some cases.
 */
package kd.bd.master.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.datamanager.DataEntityCacheManager;

/** J35: MultiLangUtil, OperteUtils and MasterClearDataEntityCacheUtil. */
class SmallUtilitiesTest extends StandInTestBase {

    @Test
    void captionsOperationNamesAndCacheClearing() {
        assertEquals("客户.名称",
                MultiLangUtil.getEntityKeyWithLang("zh_CN", EntityMetadataCache.getDataEntityType("host_bill"), "customer.name"));

        assertEquals("审核", OperteUtils.getOperteName("47162f66000000ac"));
        // An operation id it does not know gives null, not an empty string.
        assertNull(OperteUtils.getOperteName("0000"));

        DynamicObject customer = build("bd_customer", "number", "C001");
        // While entry_linkman has no row, the cleared list stays empty. After one contact row is
        // added, bd_customer shows up in it once.
        MasterClearDataEntityCacheUtil.clearDataEntityCache(customer, "bd_customer"); // no contact: nothing cleared
        assertEquals(Collections.emptyList(), DataEntityCacheManager.getCleared());
        customer.getDynamicObjectCollection("entry_linkman").addNew().set("contactperson", "张三");
        MasterClearDataEntityCacheUtil.clearDataEntityCache(customer, "bd_customer");
        assertEquals(Arrays.asList("bd_customer"), DataEntityCacheManager.getCleared());
    }
}
