/*
 * Checks BizInfoHelper. Syncing is off until the app parameter enablesyncbizinfo is set.
 * updateBizInfoByNameAndType then copies a saved record's business fields, here societycreditcode,
 * to other customers and suppliers with the same business partner and type. Records of another
 * type, and records without a partner, keep their values.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** J6: business information synced to the customers and suppliers of the same partner and type. */
class BizInfoSyncTest extends StandInTestBase {

    /**
     * Reads the value back from storage, because the sync changes the stored records, not the
     * objects the test holds.
     */
    private static String creditCode(DynamicObject data) {
        return BusinessDataServiceHelper.loadSingle(data.getPkValue(), data.getDynamicObjectType().getName())
                .getString("societycreditcode");
    }

    @Test
    void samePartnerAndTypeGetTheSavedRecordsFields() {
        assertFalse(BizInfoHelper.isEnableSyncBizInfo());
        // Sets enablesyncbizinfo under this app id, after which isEnableSyncBizInfo reads true.
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablesyncbizinfo", true);
        assertTrue(BizInfoHelper.isEnableSyncBizInfo());

        DynamicObject partner = save("bd_bizpartner", "name", "甲公司");
        DynamicObject supplier = save("bd_supplier", "number", "S1", "name", "甲公司", "type", "1",
                "bizpartner", partner, "societycreditcode", "OLD");
        DynamicObject customer = save("bd_customer", "number", "C2", "name", "甲公司", "type", "1",
                "bizpartner", partner, "societycreditcode", "OLD");
        DynamicObject otherType = save("bd_supplier", "number", "S3", "name", "甲公司", "type", "2",
                "bizpartner", partner, "societycreditcode", "OLD");

        DynamicObject saved = save("bd_customer", "number", "C1", "name", "甲公司", "type", "1",
                "bizpartner", partner, "societycreditcode", "NEW");
        // a record without a partner in the same batch leaves other records without a partner alone
        DynamicObject noPartner = save("bd_customer", "number", "C5", "name", "丙公司", "type", "3");
        DynamicObject otherNoPartner = save("bd_supplier", "number", "S6", "name", "丁公司", "type", "3",
                "societycreditcode", "OLD");
        // Only saved and noPartner are passed in; supplier and customer still change, so the
        // helper finds them in storage by partner and type.
        BizInfoHelper.updateBizInfoByNameAndType(new DynamicObject[]{saved, noPartner}, new OperationResult());

        assertEquals("NEW", creditCode(supplier));
        assertEquals("NEW", creditCode(customer));
        // S3 shares the partner but has type 2, so it stays OLD.
        assertEquals("OLD", creditCode(otherType));
        // S6, like C5, has no partner, so it stays OLD even though C5 is in the batch.
        assertEquals("OLD", creditCode(otherNoPartner));
    }
}
