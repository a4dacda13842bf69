/*
 * Drives a batch field update from a list. showBatchUpdForm checks each selected row's org and the
 * user's right, then opens bd_batchupdfield with the row ids. The set methods choose the field
 * combo and the value editor by entity and field type. batchUpdate writes the value to the stored
 * records, reports to the list and the log, and closes the dialog. The tests call these steps in
 * form-event order, and set the chosen field in the model before the value steps.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.LogServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** J31: batch update of one field from the list, through the dialog bd_batchupdfield. */
class BatchUpdFieldHelperTest extends StandInTestBase {

    /**
     * The org of the list; rows whose main org differs from it are refused.
     */
    private static final long ORG = 100000L;

    /** The list of the entity, with the org of the list in its page cache. */
    private static StandInFormView listView() {
        FormShowParameter param = new FormShowParameter();
        param.setAppId("bd");
        StandInFormView list = new StandInFormView(param, null);
        // The list's org is kept as a string under createOrg in the page cache passed to
        // showBatchUpdForm.
        list.getPageCache().put("createOrg", String.valueOf(ORG));
        return list;
    }

    private static ListSelectedRow row(DynamicObject obj, long orgId) {
        ListSelectedRow row = new ListSelectedRow(obj.getPkValue());
        row.setNumber(obj.getString("number"));
        // showBatchUpdForm compares this main org id with the list's org.
        row.setMainOrgId(orgId);
        return row;
    }

    private static ListSelectedRowCollection rows(ListSelectedRow... rows) {
        return new ListSelectedRowCollection(Arrays.asList(rows));
    }

    /** Opens the dialog from the list and gives its view, as the platform does with the shown parameter. */
    private static StandInFormView dialog(StandInFormView list, String entity, ListSelectedRowCollection rows) {
        BatchUpdFieldHelper.showBatchUpdForm(list, list.getPageCache(), entity, rows);
        // The dialog is the last form shown on the list. Its view gets the list as parent, where
        // batchUpdate's success notifications and result forms appear.
        FormShowParameter shown = list.getShownForms().get(list.getShownForms().size() - 1);
        StandInFormView dialog = new StandInFormView(shown, new StandInDataModel("bd_batchupdfield"));
        dialog.setParentView(list);
        return dialog;
    }

    @Test
    void customersGetTheNewTaxRateAndSuppliersTheNewCurrency() {
        DynamicObject rate = save("bd_taxrate", "number", "V13", "name", "13%", "createorg", ORG, "enable", "1");
        DynamicObject c1 = save("bd_customer", "number", "C001", "name", "甲公司", "createorg", ORG);
        DynamicObject c2 = save("bd_customer", "number", "C002", "name", "乙公司", "createorg", ORG);
        StandInFormView list = listView();

        StandInFormView dialog = dialog(list, "bd_customer", rows(row(c1, ORG), row(c2, ORG)));
        assertEquals("bd_batchupdfield", dialog.getFormShowParameter().getFormId());
        // dataIds carries the selected primary keys in selection order.
        assertEquals(Arrays.asList(c1.getPkValue(), c2.getPkValue()), dialog.getFormShowParameter().getCustomParam("dataIds"));

        BatchUpdFieldHelper.setUpdFieldVisibility(dialog);
        assertTrue(dialog.getVisible("customercombofield"));
        assertFalse(dialog.getVisible("suppliercombofield"));

        // no field chosen yet
        BatchUpdFieldHelper.batchUpdate(dialog, dialog.getModel());
        // With no field chosen, batchUpdate only shows this tip.
        assertEquals(Arrays.asList("请选择批改字段"), dialog.getTipNotifications());

        dialog.getModel().setValue("customercombofield", "taxrate");
        BatchUpdFieldHelper.setUpdValVisibility(dialog);
        BatchUpdFieldHelper.setUpdValOptions(dialog, dialog.getModel());
        BatchUpdFieldHelper.setUpdValProp(dialog, dialog.getModel());
        // taxrate is a base data field, so the F7 editor is shown, itemclasstypefield names
        // bd_taxrate, and the F7 displays the name property.
        assertTrue(dialog.getVisible("updatevaluef7"));
        assertFalse(dialog.getVisible("updatevaluetext"));
        assertEquals("bd_taxrate", dialog.getModel().getValue("itemclasstypefield"));
        assertEquals(Map.of("item", Map.of("dsp", "name")), dialog.getControlMetadata("updatevaluef7"));

        ListShowParameter f7 = new ListShowParameter();
        BatchUpdFieldHelper.updValF7Filter(new BeforeF7SelectEvent(null, f7), dialog);
        // The F7 list is limited to enabled records of the list's org, 100000 here.
        assertEquals("[enable = '1', createorg = " + ORG + "]", f7.getListFilterParameter().getQFilters().toString());

        dialog.getModel().setValue("updatevaluef7", rate.getPkValue());
        BatchUpdFieldHelper.batchUpdate(dialog, dialog.getModel());

        for (DynamicObject c : Arrays.asList(c1, c2)) {
            assertEquals(rate.getPkValue(), BusinessDataServiceHelper.loadSingle(c.getPkValue(), "bd_customer").get("taxrate_id"));
        }
        // Two selected customers give 共修改2张单据, posted on the list while the dialog closes.
        assertEquals(Arrays.asList("操作成功，共修改2张单据。"), list.getSuccessNotifications());
        assertTrue(dialog.isClosed());
        AppLogInfo entry = LogServiceImpl.getEntries().get(0);
        assertEquals("bd_customer", entry.getBizObjID());
        assertEquals("操作成功，共修改2张单据。", entry.getOpDescription());

        DynamicObject cny = save("bd_currency", "number", "CNY", "name", "人民币");
        DynamicObject s1 = save("bd_supplier", "number", "S001", "name", "丙公司", "createorg", ORG);
        dialog = dialog(list, "bd_supplier", rows(row(s1, ORG)));
        BatchUpdFieldHelper.setUpdFieldVisibility(dialog);
        assertTrue(dialog.getVisible("suppliercombofield"));
        // For suppliers, curegcapital is chosen in suppliercombofield, and its F7 points at
        // bd_currency.
        dialog.getModel().setValue("suppliercombofield", "curegcapital");
        BatchUpdFieldHelper.setUpdValOptions(dialog, dialog.getModel());
        assertEquals("bd_currency", dialog.getModel().getValue("itemclasstypefield"));
        dialog.getModel().setValue("updatevaluef7", cny.getPkValue());
        BatchUpdFieldHelper.batchUpdate(dialog, dialog.getModel());
        // Notifications build up on the same list, so the second batch adds a count of 1 after the
        // earlier 2.
        assertEquals(Arrays.asList("操作成功，共修改2张单据。", "操作成功，共修改1张单据。"), list.getSuccessNotifications());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(s1.getPkValue(), "bd_supplier");
        assertEquals(cny.getPkValue() + " 人民币", saved.get("curegcapital_id") + " " + saved.getDynamicObject("curegcapital").getString("name"));
    }

    @Test
    void rowsOfAnotherOrgOrWithoutRightAreRefused() {
        // Both customers belong to org 200, while the list's org is 100000.
        DynamicObject c1 = save("bd_customer", "number", "C001", "createorg", 200L);
        DynamicObject c2 = save("bd_customer", "number", "C002", "createorg", 200L);
        StandInFormView list = listView();

        BatchUpdFieldHelper.showBatchUpdForm(list, list.getPageCache(), "bd_customer", rows(row(c1, 200L)));
        // With a single refused row, the reason is shown as a tip.
        assertEquals(Arrays.asList("C001：该基础数据的创建组织与当前业务组织不一致，不允许批量修改。"), list.getTipNotifications());

        // Denying this permission code in the list org makes C002 fail for lack of right, although
        // its row carries the list org.
        PermissionServiceHelper.deny(ORG, "bd_customer", "4715a0df000000ac");
        BatchUpdFieldHelper.showBatchUpdForm(list, list.getPageCache(), "bd_customer", rows(row(c1, 200L), row(c2, ORG)));
        // With several rows, the refusals are gathered into a bos_operationresult form, one line
        // per row ending in CRLF: C001 for its org, and C002 for the missing right.
        FormShowParameter result = list.getShownForms().get(0);
        assertEquals("bos_operationresult", result.getFormId());
        assertEquals("C001：该基础数据的创建组织与当前业务组织不一致，不允许批量修改。\r\nC002：该用户在当前业务组织下没有修改权限。\r\n",
                result.getCustomParam("errorMsg").toString());
    }

    @Test
    void purchaseFlagStaysWhileAuditedPurchaseInfoExists() {
        DynamicObject m = save("bd_material", "number", "M001", "materialtype", "1", "enablepur", true);
        // An audited, enabled purchase info record exists, so clearing enablepur must be refused.
        save("bd_materialpurchaseinfo", "status", "C", "enable", "1");
        StandInFormView list = listView();
        StandInFormView dialog = dialog(list, "bd_material", rows(row(m, ORG)));

        dialog.getModel().setValue("materialcombofield", "enablepur");
        BatchUpdFieldHelper.setUpdValVisibility(dialog);
        assertTrue(dialog.getVisible("updatevaluecheckbox"));
        dialog.getModel().setValue("updatevaluecheckbox", false);
        BatchUpdFieldHelper.batchUpdate(dialog, dialog.getModel());

        // The material keeps enablepur true, and the second shown form reports 1 record: 0 updated
        // and 1 failed.
        assertTrue(BusinessDataServiceHelper.loadSingle(m.getPkValue(), "bd_material").getBoolean("enablepur"));
        FormShowParameter result = list.getShownForms().get(1);
        assertEquals("共1张单据，修改成功0张，失败1张。", result.getCustomParam("title"));
        assertEquals("已存在任意一条已审核且可用的物料采购信息，不允许批量修改可采购标识。\r\n", result.getCustomParam("errorMsg").toString());
    }

    @Test
    void valueEditorFollowsTheFieldType() {
        DynamicObject kg = save("bd_measureunits", "number", "kg", "precision", 2);
        DynamicObject g = save("bd_measureunits", "number", "g", "precision", 0);
        DynamicObject m1 = save("bd_material", "number", "M001", "weightunit", kg);
        DynamicObject m2 = save("bd_material", "number", "M002", "weightunit", g);
        StandInFormView dialog = dialog(listView(), "bd_material", rows(row(m1, ORG), row(m2, ORG)));

        // Each material field maps to the one editor that must be visible for it: combo for
        // materialtype, quantity for netweight, text for modelnum, and checkbox for enablepur.
        Map<String, String> editors = Map.of("materialtype", "updatevaluecombo", "netweight", "updatevalueqty",
                "modelnum", "updatevaluetext", "enablepur", "updatevaluecheckbox");
        for (Map.Entry<String, String> field : editors.entrySet()) {
            dialog.getModel().setValue("materialcombofield", field.getKey());
            BatchUpdFieldHelper.setUpdValVisibility(dialog);
            BatchUpdFieldHelper.setUpdValOptions(dialog, dialog.getModel());
            for (String editor : editors.values()) {
                // Every editor is checked on each pass, so an editor left visible by an earlier
                // field also fails.
                assertEquals(editor.equals(field.getValue()), dialog.getVisible(editor), field.getKey() + " " + editor);
            }
        }
        List<String> types = ((ComboEdit) dialog.getControl("updatevaluecombo")).getComboItems().stream()
                .map(item -> item.getValue()).toList();
        // The combo offers the four materialtype values, 1 to 4.
        assertEquals(Arrays.asList("1", "2", "3", "4"), types);
        // measureunit_id ends up as g, the weight unit of the second selected material, M002.
        assertEquals(g.getPkValue(), dialog.getModel().getDataEntity().get("measureunit_id"));
    }
}
