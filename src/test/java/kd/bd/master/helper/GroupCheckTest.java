package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.StandInFormView;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** J15: group checks on save, the module's app parameters and permissions. */
class GroupCheckTest extends StandInTestBase {

    private static final String APP = "0efa1992000000ac";

    private static StandInDataModel customerWithGroups(DynamicObject... groups) {
        StandInDataModel model = new StandInDataModel("bd_customer");
        for (int i = 0; i < groups.length; i++) {
            model.createNewEntryRow("entry_groupstandard");
            model.setValue("groupid", groups[i].getPkValue(), i);
        }
        return model;
    }

    @Test
    void parametersAndPermissionsFromPlatformSettings() {
        assertFalse(new MasterDataHelper().getGroupNew());
        SystemParamServiceHelper.setAppParameter(APP, "enablegroupnew", true);
        assertTrue(new MasterDataHelper().getGroupNew());
        assertEquals(true, MasterDataHelper.loadAppParameterFromCache("15").get("enablegroupnew"));

        DynamicObject org = save("bos_org", "number", "100");
        DynamicObject other = save("bos_org", "number", "200");
        assertFalse(MasterDataHelper.hasBizFuncPermission((Long) org.getPkValue(), "bd_customer"));
        DynamicObject view = save("bos_org_viewschema", "number", "15");
        BaseDataServiceHelper.setCtrlView("bd_customer", view);
        save("bos_org_structure", "view", view, "org", org);
        assertTrue(MasterDataHelper.hasBizFuncPermission((Long) org.getPkValue(), "bd_customer"));
        assertFalse(MasterDataHelper.hasBizFuncPermission((Long) other.getPkValue(), "bd_customer"));

        PermissionServiceHelper.deny((Long) other.getPkValue(), "bd_customer", "4715a0df000000ac");
        assertTrue(MasterDataHelper.hasOperPermission((Long) org.getPkValue(), "bd", "bd_customer", "4715a0df000000ac"));
        assertFalse(MasterDataHelper.hasOperPermission((Long) other.getPkValue(), "bd", "bd_customer", "4715a0df000000ac"));

        assertTrue(MasterDataHelper.hasOrgPermission((Long) other.getPkValue(), "bd_customer"));
        BaseDataServiceHelper.setBdCtrlOrgs("bd_customer", List.of((Long) org.getPkValue()));
        assertTrue(MasterDataHelper.hasOrgPermission((Long) org.getPkValue(), "bd_customer"));
        assertFalse(MasterDataHelper.hasOrgPermission((Long) other.getPkValue(), "bd_customer"));
    }

    @Test
    void disabledGroupRefused() {
        DynamicObject enabled = save("bd_customergroup", "number", "G1", "name", "批发", "enable", "1");
        DynamicObject disabled = save("bd_customergroup", "number", "G2", "name", "零售", "enable", "0");
        StandInDataModel model = customerWithGroups(enabled);
        assertNull(MasterDataHelper.checkGroupEnable(model, new StandInFormView(model), "bd_customer"));

        model = customerWithGroups(enabled, disabled);
        assertEquals("当前分类“零售”已禁用，保存失败。 ",
                MasterDataHelper.checkGroupEnable(model, new StandInFormView(model), "bd_customer"));
    }

    @Test
    void nonLeafGroupRefusedWhenNewGroupsEnabled() {
        DynamicObject parent = save("bd_customergroup", "number", "G1", "name", "批发");
        save("bd_customergroup", "number", "G11", "name", "华南批发", "parent", parent);
        DynamicObject leaf = save("bd_customergroup", "number", "G2", "name", "零售");
        StandInDataModel model = customerWithGroups(parent);
        StandInFormView view = new StandInFormView(model);
        assertTrue(new MasterDataHelper().checkGroupNew(model.getDataEntity(), "bd_customer", view));

        SystemParamServiceHelper.setAppParameter(APP, "enablegroupnew", true);
        assertTrue(new MasterDataHelper().checkGroupNew(customerWithGroups(leaf).getDataEntity(), "bd_customer", view));
        assertFalse(new MasterDataHelper().checkGroupNew(model.getDataEntity(), "bd_customer", view));
        assertEquals(List.of("当前分类[批发]不是末级分类，禁止保存。"), view.getTipNotifications());
    }
}
