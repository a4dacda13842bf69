package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/** J3: the business partner of customers and suppliers on save. */
class BizpartnerSaveTest extends StandInTestBase {

    private static DynamicObject partnerOf(DynamicObject data) {
        return BusinessDataServiceHelper.loadSingle(data.get("bizpartner_id"), "bd_bizpartner");
    }

    @Test
    void newRecordGetsPartnerOrReusesMatchingOne() {
        CodeRuleServiceHelper.setRule("bd_bizpartner", "BP");
        DynamicObject customer = build("bd_customer", "number", "C001", "name", "甲公司", "type", "1",
                "societycreditcode", "91110000X", "tx_register_no", "T1", "artificialperson", "张总");
        BizpartnerHelper.saveBizPartner(Arrays.asList(customer), Collections.emptyList());
        DynamicObject partner = partnerOf(customer);
        assertEquals("BP1", partner.getString("number"));
        assertEquals(",2,", partner.getString("partnerrole"));
        assertEquals("张总", partner.getString("artificialperson"));

        // same name, credit code, register no and type: the supplier joins the customer's partner
        DynamicObject supplier = build("bd_supplier", "number", "S001", "name", "甲公司", "type", "1",
                "societycreditcode", "91110000X", "tx_register_no", "T1", "artificialperson", "李总");
        // an individual of the same name with its own idno gets a partner of its own
        DynamicObject person = build("bd_supplier", "number", "S002", "name", "甲公司", "type", "4", "idno", "110101");
        BizpartnerHelper.saveBizPartner(Arrays.asList(supplier, person), Collections.emptyList());
        assertEquals(partner.getPkValue(), supplier.get("bizpartner_id"));
        assertEquals(",1,2,", partnerOf(supplier).getString("partnerrole"));
        assertEquals("李总", partnerOf(supplier).getString("artificialperson"));
        assertNotEquals(partner.getPkValue(), person.get("bizpartner_id"));
        assertEquals(",1,", partnerOf(person).getString("partnerrole"));

        // an old record updates its partner; one without a partner changes nothing
        customer.set("artificialperson", "王总");
        DynamicObject noPartner = build("bd_customer", "number", "C002", "name", "乙公司", "type", "1");
        BizpartnerHelper.saveBizPartner(Collections.emptyList(), Arrays.asList(customer, noPartner));
        assertEquals("王总", partnerOf(customer).getString("artificialperson"));
        assertEquals(2, BusinessDataServiceHelper.load("bd_bizpartner", "id", null).length);
    }

    @Test
    void individualReusesPartnerWithSameIdno() {
        DynamicObject customer = build("bd_customer", "number", "C003", "name", "张三", "type", "4", "idno", "110102");
        BizpartnerHelper.saveBizPartner(Arrays.asList(customer), Collections.emptyList());
        assertEquals("C003", partnerOf(customer).getString("number"));

        DynamicObject sameIdno = build("bd_supplier", "number", "S003", "name", "张三", "type", "4", "idno", "110102");
        BizpartnerHelper.saveBizPartner(Arrays.asList(sameIdno), Collections.emptyList());
        assertEquals(customer.get("bizpartner_id"), sameIdno.get("bizpartner_id"));
        assertEquals(",1,2,", partnerOf(sameIdno).getString("partnerrole"));
    }
}
