/*
 * Checks BillopcontrolHelper against host_bill. It covers the forms it opens for conditions and
 * field selection, writing and deleting the OpMasterManagement rule set from a saved control's
 * operation rows, building match parameters from bill fields, and resolving operation names and
 * keys. It ends with the sort order of BillOpCondition.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bd.master.inf.MetaHelper;
import kd.bd.master.inf.SelectParams;
import kd.bd.master.vo.BillOpCondition;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.OpBizRuleSetWriter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** J34: operation control of the host bill. */
class BillopcontrolHelperTest extends StandInTestBase {

    private static final String RULE = "OpMasterManagement";

    @Test
    void ruleSetsMatchParamsAndOperationNames() {
        BillopcontrolHelper helper = new BillopcontrolHelper();
        CloseCallBack cb = new CloseCallBack(null, "select");

        // The condition form opens as a modal and gets the entity number in entitynumber.
        FormShowParameter condition = helper.getConditionParam(cb, "host_bill", "{}");
        assertEquals("botp_condition", condition.getFormId());
        assertEquals("host_bill", condition.getCustomParam("entitynumber"));
        assertEquals(ShowType.Modal, condition.getOpenStyle().getShowType());

        FormShowParameter select = helper.getSelectParams(cb, "host_bill");
        SelectParams params = new SelectParams();
        params.fillByFormShowParameter(select.getCustomParams());
        assertEquals("bd_colstree_select", select.getFormId());
        // The selection form's JSON tree, read back through SelectParams, must equal the tree
        // MetaHelper builds for the same entity.
        assertEquals(new MetaHelper("host_bill").buildTreeWithEntry2JSON("host_bill"), params.getJsonTree());

        DynamicObject control = build("bd_billopcontrol", "object", save("bos_entityobject", "number", "host_bill"));
        for (String op : new String[]{"save", "audit"}) {
            control.getDynamicObjectCollection("entryentity").addNew().set("billoperation", op);
        }
        helper.updateOpBizRuleSet(Arrays.asList(control.getPkValue())); // an unsaved control writes nothing
        assertNull(OpBizRuleSetWriter.getOpBizRuleSet("host_bill", RULE));
        SaveServiceHelper.save(new DynamicObject[]{control});
        // Once the control is saved, the rule set lists the billoperation of each entry row, in
        // entry order.
        helper.updateOpBizRuleSet(Arrays.asList(control.getPkValue()));
        assertEquals(Arrays.asList("save", "audit"), OpBizRuleSetWriter.getOpBizRuleSet("host_bill", RULE));
        // Deletion takes the control objects rather than ids and removes the rule set of their
        // entity.
        helper.deleteOpBizRuleSet(new DynamicObject[]{control});
        assertNull(OpBizRuleSetWriter.getOpBizRuleSet("host_bill", RULE));

        DynamicObject customer = save("bd_customer", "number", "C001");
        DynamicObject bill = build("host_bill", "billno", "B001", "customer", customer,
                "remark", new LocaleString("加急"));
        // The three asserts show what each kind of field gives: base data fields give their
        // primary key, plain fields their value, and LocaleString fields their text.
        Map<String, Object> match = helper.buildMatchParam(bill, new HashSet<>(Arrays.asList("billno", "customer", "remark")));
        assertEquals(customer.getPkValue(), match.get("customer"));
        assertEquals("B001", match.get("billno"));
        assertEquals("加急", match.get("remark"));

        assertEquals("Audit", helper.getOperateName("host_bill", "audit", "en_US"));
        // An operation that the bill lacks gives an empty string, not null.
        assertEquals("", helper.getOperateName("host_bill", "unaudit", "en_US"));
        // getLastKey keeps the part after the last dot.
        assertEquals("Id", helper.getLastKey("repmu_hrmd.Id"));

        List<BillOpCondition> conditions = new ArrayList<>(Arrays.asList(
                new BillOpCondition("customer", "save", 2, "b"), new BillOpCondition("supplier", "save", 1, "a")));
        // After sorting, supplier (1, "a") comes before customer (2, "b").
        Collections.sort(conditions);
        assertEquals("supplier", conditions.get(0).getMatachfiled());
    }
}
