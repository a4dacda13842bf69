package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** J4: the business partner when customers are deleted, and the reference check before. */
class BizpartnerDeleteTest extends StandInTestBase {

    private static String role(DynamicObject partner) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(partner.getPkValue(), "bd_bizpartner");
        return stored == null ? null : stored.getString("partnerrole");
    }

    @Test
    void deletedCustomersDeleteOrUnrolePartners() {
        DynamicObject onlyCustomer = save("bd_bizpartner", "name", "甲", "partnerrole", ",2,");
        DynamicObject alsoSupplier = save("bd_bizpartner", "name", "乙", "partnerrole", ",1,2,");
        DynamicObject stillUsed = save("bd_bizpartner", "name", "丙", "partnerrole", ",2,");
        DynamicObject[] deleted = {
            save("bd_customer", "number", "C1", "bizpartner", onlyCustomer),
            save("bd_customer", "number", "C2", "bizpartner", alsoSupplier),
            save("bd_customer", "number", "C3", "bizpartner", stillUsed),
            save("bd_customer", "number", "C4")};
        save("bd_supplier", "number", "S2", "bizpartner", alsoSupplier);
        save("bd_customer", "number", "C5", "bizpartner", stillUsed);

        OperationContext context = BizpartnerHelper.prepareOperParams(new BeforeOperationArgs("delete", deleted), "bd_customer");
        OperationServiceHelper.executeOperate("delete", "bd_customer", deleted, null);
        BizpartnerHelper.dealWithBizPartner(new AfterOperationArgs("delete", deleted), context, "bd_customer", "2");

        assertNull(role(onlyCustomer));
        assertEquals(",1,", role(alsoSupplier));
        assertEquals(",2,", role(stillUsed));
    }

    @Test
    void partnerReferencedElsewhereCannotGo() {
        DynamicObject used = save("bd_bizpartner", "name", "甲", "partnerrole", ",2,");
        DynamicObject free = save("bd_bizpartner", "name", "乙", "partnerrole", ",2,");
        save("bos_bizpartneruser", "bizpartner", used);
        DynamicObject c1 = save("bd_customer", "number", "C1", "bizpartner", used);
        DynamicObject c2 = save("bd_customer", "number", "C2", "bizpartner", free);

        Map<Object, String> messages = BizpartnerHelper.bizpartnerReferenceChecking(new ExtendedDataEntity[]{
            new ExtendedDataEntity(c1, 0, 0), new ExtendedDataEntity(c2, 1, 0)});
        assertEquals(1, messages.size());
        assertEquals("存在引用不能被删除，“商务伙伴用户”的字段“商务伙伴”引用了商务伙伴。", messages.get(c1.getPkValue()));

        assertFalse(BizpartnerHelper.isEnablePartnerRefCheck());
        assertTrue(BizpartnerHelper.isEnablepartner());
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablepartnerrefcheck", true);
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablepartner", false);
        assertTrue(BizpartnerHelper.isEnablePartnerRefCheck());
        assertFalse(BizpartnerHelper.isEnablepartner());
    }
}
