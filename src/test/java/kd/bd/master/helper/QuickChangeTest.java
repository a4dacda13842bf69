package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.StandInFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** J14: quick change of an audited customer from its form. */
class QuickChangeTest extends StandInTestBase {

    private static StandInFormView formOf(DynamicObject data, Object useOrg) {
        StandInFormView list = new StandInFormView(new StandInDataModel("bd_customer"));
        list.getPageCache().put("createOrg", useOrg.toString());
        StandInFormView view = new StandInFormView(new StandInDataModel(
                BusinessDataServiceHelper.loadSingle(data.getPkValue(), "bd_customer")));
        view.setParentView(list);
        return view;
    }

    private static String storedStatus(DynamicObject data) {
        return BusinessDataServiceHelper.loadSingle(data.getPkValue(), "bd_customer").getString("status");
    }

    @Test
    void auditedRecordOpensForChangeAndIsRestored() {
        DynamicObject org = save("bos_org", "number", "100");
        DynamicObject customer = save("bd_customer", "number", "C1", "createorg", org, "status", "C", "enable", "1");
        StandInFormView view = formOf(customer, org.getPkValue());
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(view);

        MasterDataHelper.doChange(args, view.getModel(), view, view.getPageCache());
        assertTrue(args.isCancel());
        assertEquals("A", view.getModel().getValue("status"));
        assertEquals("A", storedStatus(customer));
        assertFalse(view.getVisible("bar_submit"));
        assertEquals("true", view.getPageCache().get("change"));

        MasterDataHelper.restoreData(view.getModel(), view.getPageCache());
        assertEquals("C", storedStatus(customer));
        assertEquals(null, view.getPageCache().get("change"));
        MasterDataHelper.recoverVisible(view);
        assertTrue(view.getVisible("bar_submit"));

        OperateOption option = OperateOption.create();
        option.setVariableValue("change", "true");
        DynamicObject saved = view.getModel().getDataEntity();
        MasterDataHelper.setDataStatus(saved, option);
        assertEquals("C", saved.getString("status"));
        assertFalse(option.containsVariable("change"));
    }

    @Test
    void disabledRecordOrRecordOfAnotherOrgRefused() {
        DynamicObject org = save("bos_org", "number", "100");
        DynamicObject disabled = save("bd_customer", "number", "C2", "createorg", org, "status", "C", "enable", "0");
        StandInFormView view = formOf(disabled, org.getPkValue());
        MasterDataHelper.doChange(new BeforeDoOperationEventArgs(view), view.getModel(), view, view.getPageCache());

        DynamicObject otherOrg = save("bos_org", "number", "200");
        DynamicObject foreign = save("bd_customer", "number", "C3", "createorg", otherOrg, "status", "C", "enable", "1");
        StandInFormView other = formOf(foreign, org.getPkValue());
        MasterDataHelper.doChange(new BeforeDoOperationEventArgs(other), other.getModel(), other, other.getPageCache());

        assertEquals(List.of("必须是已审核且可用的数据才可以快速修改。"), view.getErrorNotifications());
        assertEquals(List.of("当前组织不是基础数据的创建组织，快速修改失败。"), other.getErrorNotifications());
        assertEquals("C", storedStatus(disabled));
        assertEquals("C", storedStatus(foreign));
    }
}
