/*
 * Tests how BizpartnerHelper keeps business partners (bd_bizpartner) in step with customers and
 * suppliers: it creates or reuses a partner on save, deletes a partner or drops its role after a
 * delete, and moves records to another partner while adjusting roles. A role is a comma-framed
 * set: ",2," for customers, ",1," for suppliers, ",1,2," for both and "," for none, as the
 * assertions show. Each test builds its own partners and records, then re-reads partners from
 * storage so the checks see what the helper wrote.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bd.master.StandInTestBase;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** J3, J4, J5: the business partner of customers and suppliers on save, on delete and on a move. */
class BizpartnerHelperTest extends StandInTestBase {

    /**
     * loadSingle may return null once the partner is deleted, and role() treats that null as a
     * removed partner.
     */
    private static DynamicObject partner(Object id) {
        return BusinessDataServiceHelper.loadSingle(id, "bd_bizpartner");
    }

    /**
     * Re-reads by pk because the object passed in is not refreshed by the helper; gives null for a
     * deleted partner, which the delete test relies on.
     */
    private static String role(DynamicObject partner) {
        DynamicObject stored = partner(partner.getPkValue());
        return stored == null ? null : stored.getString("partnerrole");
    }

    @Test
    void newRecordGetsPartnerOrReusesMatchingOne() {
        // With prefix "BP" the first generated partner number is "BP1".
        CodeRuleServiceHelper.setRule("bd_bizpartner", "BP");
        DynamicObject customer = build("bd_customer", "number", "C1", "name", "甲公司", "type", "1",
                "societycreditcode", "91110000X", "tx_register_no", "T1");
        // The first list holds new records and the second holds changed ones; a new customer with
        // no matching partner gets a fresh partner with the customer role ",2,".
        BizpartnerHelper.saveBizPartner(Arrays.asList(customer), Collections.emptyList());
        DynamicObject created = partner(customer.get("bizpartner_id"));
        assertEquals("BP1", created.getString("number"));
        assertEquals(",2,", created.getString("partnerrole"));

        // same name, credit code, register no and type: the supplier joins the customer's partner
        DynamicObject supplier = build("bd_supplier", "number", "S1", "name", "甲公司", "type", "1",
                "societycreditcode", "91110000X", "tx_register_no", "T1");
        // an individual of the same name with its own idno gets a partner of its own
        DynamicObject person = build("bd_supplier", "number", "S2", "name", "甲公司", "type", "4", "idno", "110101");
        // In one batch the supplier matches name, type, credit code and register no, so it reuses
        // the customer's partner, whose role grows to ",1,2,"; the type "4" record matches on name
        // and idno instead, finds nothing and gets a new partner with role ",1,".
        BizpartnerHelper.saveBizPartner(Arrays.asList(supplier, person), Collections.emptyList());
        assertEquals(created.getPkValue(), supplier.get("bizpartner_id"));
        assertEquals(",1,2,", role(created));
        assertNotEquals(created.getPkValue(), person.get("bizpartner_id"));
        assertEquals(",1,", partner(person.get("bizpartner_id")).getString("partnerrole"));

        // an old record updates its partner
        customer.set("artificialperson", "王总");
        DynamicObject noPartner = build("bd_customer", "number", "C2", "name", "乙公司", "type", "1");
        // Both go in as changed records: the customer's change is copied to its partner, while
        // noPartner, which has no credit code, register no or partner, produces nothing.
        BizpartnerHelper.saveBizPartner(Collections.emptyList(), Arrays.asList(customer, noPartner));
        assertEquals("王总", partner(created.getPkValue()).getString("artificialperson"));
        // Only the shared partner and the individual's partner exist, so the second save created
        // none.
        assertEquals(2, BusinessDataServiceHelper.load("bd_bizpartner", "id", null).length);  // none for noPartner

        // an individual of the same name and idno joins that individual's partner
        DynamicObject samePerson = build("bd_customer", "number", "C3", "name", "甲公司", "type", "4", "idno", "110101");
        // Individuals match across customer and supplier, so this customer joins the supplier
        // individual's partner and adds role 2 to it.
        BizpartnerHelper.saveBizPartner(Arrays.asList(samePerson), Collections.emptyList());
        assertEquals(person.get("bizpartner_id"), samePerson.get("bizpartner_id"));
        assertEquals(",1,2,", partner(person.get("bizpartner_id")).getString("partnerrole"));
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

        // Partner data is gathered into the context before the customers are deleted;
        // dealWithBizPartner then works from that context after the delete.
        OperationContext context = BizpartnerHelper.prepareOperParams(new BeforeOperationArgs("delete", deleted), "bd_customer");
        OperationServiceHelper.executeOperate("delete", "bd_customer", deleted, null);
        // Role "2" is dropped from each partner: onlyCustomer has no other user and is deleted,
        // alsoSupplier keeps ",1," for its supplier, stillUsed keeps ",2," because C5 still points
        // at it, and C4 has no partner to handle.
        BizpartnerHelper.dealWithBizPartner(new AfterOperationArgs("delete", deleted), context, "bd_customer", "2");

        assertNull(role(onlyCustomer));
        assertEquals(",1,", role(alsoSupplier));
        assertEquals(",2,", role(stillUsed));
    }

    @Test
    void partnerReferencedElsewhereCannotGo() {
        DynamicObject used = save("bd_bizpartner", "name", "甲", "partnerrole", ",2,");
        DynamicObject free = save("bd_bizpartner", "name", "乙", "partnerrole", ",2,");
        // A business partner user pointing at the partner is what blocks deleting it.
        save("bos_bizpartneruser", "bizpartner", used);
        DynamicObject c1 = save("bd_customer", "number", "C1", "bizpartner", used);
        DynamicObject c2 = save("bd_customer", "number", "C2", "bizpartner", free);

        // Only the blocked customer's pk is a key, and its message names the referencing entity
        // and field; c2's partner has no reference, so it is absent.
        assertEquals(Collections.singletonMap(c1.getPkValue(), "存在引用不能被删除，“商务伙伴用户”的字段“商务伙伴”引用了商务伙伴。"),
                BizpartnerHelper.bizpartnerReferenceChecking(new ExtendedDataEntity[]{
                    new ExtendedDataEntity(c1, 0, 0), new ExtendedDataEntity(c2, 1, 0)}));

        // Partner use starts enabled here; the two app parameters are then flipped so each getter
        // is seen reading its own parameter.
        assertTrue(BizpartnerHelper.isEnablepartner());
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablepartnerrefcheck", true);
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablepartner", false);
        assertTrue(BizpartnerHelper.isEnablePartnerRefCheck());
        assertFalse(BizpartnerHelper.isEnablepartner());
    }

    /**
     * Sets masterid to the record's own pk and also inserts a matching row into t_<entity>,
     * because the move methods and partnerIdInTable work on that table by fid.
     */
    private static DynamicObject saveWithRow(String entity, String number, DynamicObject partner) {
        DynamicObject data = save(entity, "number", number, "bizpartner", partner);
        data.set("masterid", data.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{data});
        DB.execute(DBRoute.basedata, "insert into t_" + entity + " (fid, fmasterid, fbizpartnerid) values (?, ?, ?)",
                new Object[]{data.getPkValue(), data.getPkValue(), partner.getPkValue()});
        return data;
    }

    private static Object partnerIdInTable(String entity, DynamicObject data) {
        try (DataSet rows = DB.queryDataSet("test", DBRoute.basedata,
                "select fbizpartnerid from t_" + entity + " where fid = ?", new Object[]{data.getPkValue()})) {
            // Reads the first row only; saveWithRow inserted exactly one row for this fid.
            return rows.next().getLong("fbizpartnerid");
        }
    }

    private static void move(String entity, Long partnerId, DynamicObject... datas) {
        // The move methods take Long ids, so each pk is cast.
        List<Long> ids = Arrays.stream(datas).map(data -> (Long) data.getPkValue()).toList();
        if ("bd_customer".equals(entity)) {
            new BizpartnerHelper().updateCustomerBizPartner(ids, partnerId);
        } else {
            new BizpartnerHelper().updateSupplierBizPartner(ids, partnerId);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier"})
    void recordsMoveAndRolesFollow(String entity) {
        // The role this entity gives its partner; the target starts with the other role, so a move
        // must add this one to it.
        String role = "bd_customer".equals(entity) ? ",2," : ",1,";
        DynamicObject old = save("bd_bizpartner", "name", "甲", "partnerrole", role);
        DynamicObject target = save("bd_bizpartner", "name", "乙", "partnerrole", role.equals(",2,") ? ",1," : ",2,");
        DynamicObject data = saveWithRow(entity, "X1", old);
        DynamicObject untouched = saveWithRow(entity, "X2", old);
        DynamicObject old2 = save("bd_bizpartner", "name", "丙", "partnerrole", role);
        DynamicObject data2 = saveWithRow(entity, "X3", old2);
        saveWithRow(entity, "X4", old2);
        DynamicObject old3 = save("bd_bizpartner", "name", "丁", "partnerrole", role);
        DynamicObject data3 = saveWithRow(entity, "X5", old3);

        // No partner has id 42, so the row keeps its old partner.
        move(entity, 42L, data);  // an unknown partner moves nothing
        assertEquals(old.getPkValue(), partnerIdInTable(entity, data));

        // Three cases in one move: old keeps untouched, old2 keeps X4, and old3 loses its only
        // record; the target gains this role and becomes ",1,2,".
        move(entity, (Long) target.getPkValue(), data, data2, data3);
        assertEquals(target.getPkValue(), partnerIdInTable(entity, data));
        assertEquals(old.getPkValue(), partnerIdInTable(entity, untouched));
        assertEquals(",1,2,", role(target));
        assertEquals(role, role(old));
        assertEquals(role, role(old2));
        // A partner left with no record of this entity keeps existing, with its role cut down to
        // ",".
        assertEquals(",", role(old3));  // no record left on it

        // Moving the last record off old empties its role as well.
        move(entity, (Long) target.getPkValue(), untouched);
        assertEquals(",", role(old));
    }
}
