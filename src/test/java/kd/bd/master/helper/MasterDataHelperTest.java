/*
 * Tests MasterDataHelper's form logic on customer and supplier records: pinyin initials, tax data
 * from an internal company, a single default bank row, phone area codes, locked entry grids, the
 * quick-change flow on an audited record, group checks, and the lookups of app parameters and
 * permissions. Each form comes from form(), which places the record's view under a list view whose
 * page cache carries the use org that getUseOrg is expected to return. status() reloads the record
 * so that assertions see the stored state as well as the model. Some tests set an app parameter
 * first, and the expected results depend on that order.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.StandInFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** J13 form helpers, J14 quick change, J15 group checks, parameters and permissions. */
class MasterDataHelperTest extends StandInTestBase {

    /** The customer's form opened from a list of the use org. */
    private static StandInFormView form(DynamicObject data, Object useOrg) {
        // The parent list view holds the use org as a string under createOrg in its page cache;
        // getUseOrg on the child view is expected to give back this org's id.
        StandInFormView list = new StandInFormView(new StandInDataModel("bd_customer"));
        list.getPageCache().put("createOrg", useOrg.toString());
        StandInFormView view = new StandInFormView(new StandInDataModel(data));
        view.setParentView(list);
        return view;
    }

    /**
     * Loads the record again by primary key, so the check sees the stored status and not the value
     * held in the form model.
     */
    private static String status(StandInFormView view) {
        return BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), "bd_customer").getString("status");
    }

    /**
     * Builds an unsaved customer with one group-standard row per group, in argument order; the
     * group checks read groupid from these rows.
     */
    private static DynamicObject withGroups(DynamicObject... groups) {
        DynamicObject data = build("bd_customer");
        for (DynamicObject group : groups) {
            data.getDynamicObjectCollection("entry_groupstandard").addNew().set("groupid", group);
        }
        return data;
    }

    @Test
    void formFilledAndEntriesLocked() {
        DynamicObject org = save("bos_org");
        // Status C is the audited state; for it the entry grids are later expected to be locked,
        // and they are unlocked again once the status becomes A.
        StandInFormView view = form(build("bd_customer", "name", "金蝶软件", "createorg", org, "status", "C"), org.getPkValue());
        IDataModel model = view.getModel();
        // The initials are taken per character of the name, so this name is expected to yield
        // jdrj.
        MasterDataHelper.setSimpleDefaultImediate(model);
        assertEquals("jdrj", model.getValue("simplepinyin"));
        // An empty name must reset simplepinyin to an empty string rather than keep the earlier
        // jdrj.
        model.setValue("name", new LocaleString(""));
        MasterDataHelper.setSimpleDefaultImediate(model);
        assertEquals("", model.getValue("simplepinyin"));
        // setSimplepinyin works on a bare object without a model, so it serves supplier records
        // too.
        DynamicObject supplier = build("bd_supplier", "name", "华南");
        MasterDataHelper.setSimplepinyin(supplier);
        assertEquals("hn", supplier.getString("simplepinyin"));

        // The internal company is an org that holds tax number T3 and a business term;
        // changeInformationByInternalCompany is expected to copy these into tx_register_no and
        // businessterm, with the term shown as year-month-day.
        model.setValue("internal_company", save("bos_org", "ftaxregnum", "T3", "businessterm", new GregorianCalendar(2030, 0, 31).getTime()).getPkValue());
        MasterDataHelper.changeInformationByInternalCompany(model);
        assertEquals("T3 2030-01-31", model.getValue("tx_register_no") + " " + model.getValue("businessterm"));

        // Customer and supplier share the entry and field keys, so each check below runs once per
        // entity.
        for (String entity : List.of("bd_customer", "bd_supplier")) {
            view = form(build(entity, "createorg", org, "status", "C"), org.getPkValue());
            model = view.getModel();
            // Both bank rows are flagged default; changeDefaultValue keeps the flag on the row it
            // is given (index 1) and clears it on the other, which gives false true.
            model.setValue("isdefault_bank", true, model.createNewEntryRow("entry_bank"));
            model.setValue("isdefault_bank", true, model.createNewEntryRow("entry_bank"));
            MasterDataHelper.changeDefaultValue(model, view, model.getEntryRowEntity("entry_bank", 1), "isdefault_bank");
            assertEquals("false true", model.getValue("isdefault_bank", 0) + " " + model.getValue("isdefault_bank", 1));

            // The first linkman row points at an address whose admin division has city code 0755,
            // and the second at an address with no division; phonecode is filled from citynumber
            // only where one exists, so row 1 stays empty.
            DynamicObject address = save("bd_address", "admindivisiondata", save("bd_admindivision", "citynumber", "0755"));
            model.setValue("associatedaddress", address.getPkValue(), model.createNewEntryRow("entry_linkman"));
            model.setValue("associatedaddress", save("bd_address").getPkValue(), model.createNewEntryRow("entry_linkman"));
            MasterDataHelper.changePhonecodeValue(model, view, model.getEntryRowEntity("entry_linkman", 0));
            assertEquals("0755|", model.getValue("phonecode", 0) + "|" + model.getValue("phonecode", 1));

            EntryGrid bank = (EntryGrid) view.getControl("entry_bank");
            EntryGrid linkman = (EntryGrid) view.getControl("entry_linkman");
            IPageCache listCache = view.getParentView().getService(IPageCache.class);
            assertEquals(org.getPkValue(), MasterDataHelper.getUseOrg(view));
            // While the status is C, the bank grid's new-row button and the phonecode cell of
            // linkman row 1 are expected to be disabled.
            MasterDataHelper.setEnrtyPropertyEnable(model, view, listCache, bank, linkman);
            assertEquals("false false", view.getEnable("newentry_bank") + " " + view.getEnable("phonecode", 1));
            // After the status is set to A, the same call must enable the cells again, for example
            // bankaccount on row 1.
            model.setValue("status", "A");
            MasterDataHelper.setEnrtyPropertyEnable(model, view, listCache, bank, linkman);
            assertTrue(view.getEnable("bankaccount", 1));
        }
    }

    @Test
    void quickChangeOpensAuditedRecordAndRestores() {
        DynamicObject org = save("bos_org");
        // The record is audited (C), enabled (1) and created in the list's own org; these are the
        // conditions that the next test's refusal messages name.
        DynamicObject customer = save("bd_customer", "createorg", org, "status", "C", "enable", "1");
        StandInFormView view = form(BusinessDataServiceHelper.loadSingle(customer.getPkValue(), "bd_customer"), org.getPkValue());
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(view);
        // doChange is expected to cancel the running operation, set status A in both the model and
        // storage, and hide bar_submit.
        MasterDataHelper.doChange(args, view.getModel(), view, view.getPageCache());
        assertEquals("true A A false", args.isCancel() + " " + view.getModel().getValue("status") + " " + status(view) + " " + view.getVisible("bar_submit"));

        // restoreData must return the stored status to C and leave no change entry in the page
        // cache; recoverVisible must show bar_submit again.
        MasterDataHelper.restoreData(view.getModel(), view.getPageCache());
        MasterDataHelper.recoverVisible(view);
        assertEquals("C null true", status(view) + " " + view.getPageCache().get("change") + " " + view.getVisible("bar_submit"));

        // With the option variable change set to true, setDataStatus is expected to mark the
        // entity audited (C) again.
        OperateOption option = OperateOption.create();
        option.setVariableValue("change", "true");
        MasterDataHelper.setDataStatus(view.getModel().getDataEntity(), option);
        assertEquals("C", view.getModel().getValue("status"));
    }

    @Test
    void quickChangeRefusedForDisabledRecordOrRecordOfAnotherOrg() {
        DynamicObject org = save("bos_org");
        // One record is disabled, and the other has a create org that differs from the list's use
        // org; each is refused with its own message and keeps status C.
        StandInFormView disabled = form(save("bd_customer", "createorg", org, "status", "C", "enable", "0"), org.getPkValue());
        StandInFormView foreign = form(save("bd_customer", "createorg", save("bos_org"), "status", "C", "enable", "1"), org.getPkValue());
        for (StandInFormView view : List.of(disabled, foreign)) {
            MasterDataHelper.doChange(new BeforeDoOperationEventArgs(view), view.getModel(), view, view.getPageCache());
            assertEquals("C", status(view));
        }
        // The messages say that only audited, usable data can be quick-changed, and that the
        // current org is not the data's create org.
        assertEquals(List.of("必须是已审核且可用的数据才可以快速修改。"), disabled.getErrorNotifications());
        assertEquals(List.of("当前组织不是基础数据的创建组织，快速修改失败。"), foreign.getErrorNotifications());
    }

    @Test
    void parametersAndPermissionsFromPlatformSettings() {
        // getGroupNew is false until enablegroupnew is set for the app; loadAppParameterFromCache
        // with key 15 is expected to see the value just set.
        assertFalse(new MasterDataHelper().getGroupNew());
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablegroupnew", true);
        assertTrue(new MasterDataHelper().getGroupNew());
        assertEquals(true, MasterDataHelper.loadAppParameterFromCache("15").get("enablegroupnew"));

        // Two orgs, of which only org is placed in the structure of the customer control view.
        Long org = (Long) save("bos_org").getPkValue();
        Long other = (Long) save("bos_org").getPkValue();
        DynamicObject ctrlView = save("bos_org_viewschema");
        BaseDataServiceHelper.setCtrlView("bd_customer", ctrlView);
        save("bos_org_structure", "view", ctrlView, "org", org);
        // other is denied audit on customers, yet hasOrgPermission is expected to stay true while
        // no control-org list is registered for bd_customer.
        PermissionServiceHelper.deny(other, "bd_customer", "audit");
        assertTrue(MasterDataHelper.hasOrgPermission(other, "bd_customer"));
        // Once the control orgs are limited to org, org must pass all three checks (business
        // function, audit operation, org) and other must fail all three.
        BaseDataServiceHelper.setBdCtrlOrgs("bd_customer", List.of(org));
        for (Long id : List.of(org, other)) {
            assertEquals(id.equals(org) ? "true true true" : "false false false", MasterDataHelper.hasBizFuncPermission(id, "bd_customer") + " "
                    + MasterDataHelper.hasOperPermission(id, "bd", "bd_customer", "audit") + " " + MasterDataHelper.hasOrgPermission(id, "bd_customer"));
        }
    }

    @Test
    void disabledOrNonLeafGroupRefused() {
        // A is enabled and has the child A1, so it is not a leaf; B is disabled.
        DynamicObject parent = save("bd_customergroup", "name", "A", "enable", "1");
        save("bd_customergroup", "name", "A1", "parent", parent);
        DynamicObject disabled = save("bd_customergroup", "name", "B", "enable", "0");
        StandInDataModel model = new StandInDataModel(withGroups(parent));
        StandInFormView view = new StandInFormView(model);
        // With every group enabled, checkGroupEnable returns null; the leaf check is off by
        // default, so checkGroupNew passes even for the non-leaf A.
        assertNull(MasterDataHelper.checkGroupEnable(model, view, "bd_customer"));
        assertTrue(new MasterDataHelper().checkGroupNew(withGroups(parent), "bd_customer", view));
        model = new StandInDataModel(withGroups(parent, disabled));
        // The disabled group B yields a message, ending in a space, saying that group B is
        // disabled and saving fails.
        assertEquals("当前分类“B”已禁用，保存失败。 ", MasterDataHelper.checkGroupEnable(model, view, "bd_customer"));
        DynamicObject supplier = build("bd_supplier");
        // Supplier groups come from bd_suppliergroup, chosen by the entity key that is passed in.
        supplier.getDynamicObjectCollection("entry_groupstandard").addNew().set("groupid", save("bd_suppliergroup", "name", "S", "enable", "0"));
        assertEquals("当前分类“S”已禁用，保存失败。 ", MasterDataHelper.checkGroupEnable(new StandInDataModel(supplier), view, "bd_supplier"));

        // With enablegroupnew on, the disabled B still passes checkGroupNew, while the non-leaf A
        // fails and adds a tip that A is not a leaf group and saving is forbidden.
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablegroupnew", true);
        assertTrue(new MasterDataHelper().checkGroupNew(withGroups(disabled), "bd_customer", view));
        assertFalse(new MasterDataHelper().checkGroupNew(withGroups(parent), "bd_customer", view));
        assertEquals(List.of("当前分类[A]不是末级分类，禁止保存。"), view.getTipNotifications());
    }
}
