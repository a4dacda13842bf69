package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bd.master.StandInTestBase;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** J5: customers and suppliers moved to a chosen business partner. */
class BizpartnerMoveTest extends StandInTestBase {

    private static String role(DynamicObject partner) {
        return BusinessDataServiceHelper.loadSingle(partner.getPkValue(), "bd_bizpartner").getString("partnerrole");
    }

    private static DynamicObject saveWithRow(String entity, String number, DynamicObject partner) {
        DynamicObject data = save(entity, "number", number, "bizpartner", partner);
        data.set("masterid", data.getPkValue());
        SaveServiceHelper.save(data);
        DB.execute(DBRoute.basedata, "insert into t_" + entity + " (fid, fmasterid, fbizpartnerid) values (?, ?, ?)",
                new Object[]{data.getPkValue(), data.getPkValue(), partner.getPkValue()});
        return data;
    }

    private static Object partnerIdInTable(String entity, DynamicObject data) {
        try (DataSet rows = DB.queryDataSet("test", DBRoute.basedata,
                "select fbizpartnerid from t_" + entity + " where fid = ?", new Object[]{data.getPkValue()})) {
            return rows.next().getLong("fbizpartnerid");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier"})
    void recordsMoveAndRolesFollow(String entity) {
        boolean customer = "bd_customer".equals(entity);
        DynamicObject old = save("bd_bizpartner", "name", "甲", "partnerrole", customer ? ",2," : ",1,");
        DynamicObject target = save("bd_bizpartner", "name", "乙", "partnerrole", customer ? ",1," : ",2,");
        DynamicObject data = saveWithRow(entity, "X1", old);
        DynamicObject untouched = saveWithRow(entity, "X2", old);

        BizpartnerHelper helper = new BizpartnerHelper();
        // an unknown partner moves nothing
        helper.updateCustomerBizPartner(Arrays.asList((Long) data.getPkValue()), 42L);
        assertEquals(old.getPkValue(), partnerIdInTable(entity, data));

        move(helper, entity, data, target);
        assertEquals(target.getPkValue(), partnerIdInTable(entity, data));
        assertEquals(old.getPkValue(), partnerIdInTable(entity, untouched));
        assertEquals(",1,2,", role(target));
        assertEquals(customer ? ",2," : ",1,", role(old));

        move(helper, entity, untouched, target);
        assertEquals(",", role(old));
    }

    private static void move(BizpartnerHelper helper, String entity, DynamicObject data, DynamicObject target) {
        if ("bd_customer".equals(entity)) {
            helper.updateCustomerBizPartner(Arrays.asList((Long) data.getPkValue()), (Long) target.getPkValue());
        } else {
            helper.updateSupplierBizPartner(Arrays.asList((Long) data.getPkValue()), (Long) target.getPkValue());
        }
    }
}
