package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.StandInFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** J16: group standards on the customer form. */
class GroupStandardFormTest extends StandInTestBase {

    private static final long BASIC = 712984405228187648L;
    private DynamicObject org;
    private DynamicObject sub;
    private DynamicObject basic;
    private DynamicObject region;

    @BeforeEach
    void standards() {
        org = save("bos_org", "number", "100");
        sub = save("bos_org", "number", "110");
        basic = save("bd_customergroupstandard", "id", BASIC, "name", "基本分类", "createorg", org, "enable", "1");
        region = save("bd_customergroupstandard", "name", "地区", "createorg", org, "enable", "1");
        save("bd_customergroupstandard", "name", "停用", "createorg", org, "enable", "0");
        save("bd_customergroup", "id", 1L, "name", "默认", "standard", basic, "createorg", org);
    }

    private DynamicObject group(String name, DynamicObject standard, DynamicObject createOrg) {
        return save("bd_customergroup", "name", name, "standard", standard, "createorg", createOrg, "isleaf", true);
    }

    private static void detail(DynamicObject customer, DynamicObject standard, DynamicObject group) {
        save("bd_customergroupdetail", "customer", customer, "standard", standard, "group", group,
                "createorg", group.get("createorg"));
    }

    private static List<String> rows(StandInDataModel model) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity("entry_groupstandard")) {
            DynamicObject group = row.getDynamicObject("groupid");
            rows.add(row.getDynamicObject("standardid").getString("name") + "=" + (group == null ? "" : group.getString("name")));
        }
        return rows;
    }

    private static List<String> storedDetails(DynamicObject customer) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject d : QueryServiceHelper.query("bd_customergroupdetail", "standard.name,group.name",
                new QFilter[]{new QFilter("customer", "=", customer.getPkValue())})) {
            rows.add(d.getString("standard.name") + "=" + d.getString("group.name"));
        }
        return rows;
    }

    @Test
    void entryFilledFromDetailsAndSavedBack() {
        DynamicObject wholesale = group("批发", basic, org);
        DynamicObject retail = group("零售", basic, org);
        DynamicObject customer = save("bd_customer", "number", "C1", "createorg", org, "group", wholesale);
        detail(customer, basic, wholesale);
        StandInDataModel model = new StandInDataModel(BusinessDataServiceHelper.loadSingle(customer.getPkValue(), "bd_customer"));
        StandInFormView view = new StandInFormView(model);

        GroupStandardHelper.setGroupStandard(customer.getPkValue(), org.getPkValue().toString(), null, model, view, "bd_customer");
        assertEquals(List.of("基本分类=批发", "地区="), rows(model));

        model.setEntryCurrentRowIndex("entry_groupstandard", 0);
        model.setValue("groupid", retail.getPkValue(), 0);
        GroupStandardHelper.changeGroupValue(model, "bd_customer");
        assertEquals(retail.getPkValue(), model.getDataEntity().getDynamicObject("group").getPkValue());

        GroupStandardHelper.saveGroupStandard(model.getDataEntity(), model.getEntryEntity("entry_groupstandard"), "bd_customer");
        assertEquals(List.of("基本分类=零售"), storedDetails(customer));
        assertEquals("零售", BusinessDataServiceHelper.loadSingle(customer.getPkValue(), "bd_customer")
                .getDynamicObject("group").getString("name"));
        assertTrue(GroupStandardHelper.saveGroupStandard(model.getDataEntity(), null, "bd_customer", view));
    }

    @Test
    void f7ShowsTheOrgsStandardsAndLeafGroupsOfTheRowStandard() {
        StandInDataModel model = new StandInDataModel("bd_customer");
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(null, new ListShowParameter());
        List<QFilter> filters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();
        GroupStandardHelper.addGroupStandardbeforeF7Select(model, "bd_customer", event);
        assertTrue(filters.isEmpty());

        model.setValue("createorg", org.getPkValue());
        GroupStandardHelper.addGroupStandardbeforeF7Select(model, "bd_customer", event);
        assertEquals(List.of("基本分类", "地区"), names("bd_customergroupstandard", filters));

        save("bd_customergroup", "name", "华南", "standard", region, "createorg", org, "isleaf", false);
        group("深圳", region, org);
        group("东莞", region, sub);
        group("福田", region, save("bos_org", "number", "120"));
        DynamicObject ctrlView = save("bos_org_viewschema", "number", "16");
        BaseDataServiceHelper.setCtrlView("bd_customergroup", ctrlView);
        save("bos_org_structure", "view", ctrlView, "org", sub, "parent", org);
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablegroupnew", true);
        model.setValue("useorg", sub.getPkValue());
        model.createNewEntryRow("entry_groupstandard");
        model.setValue("standardid", region.getPkValue(), 0);
        ListShowParameter groupF7 = new ListShowParameter();
        new GroupStandardHelper().addGroupbeforeF7Select(model, new BeforeF7SelectEvent(null, groupF7), "bd_customer");
        assertEquals(List.of("深圳", "东莞"), names("bd_customergroup", groupF7.getListFilterParameter().getQFilters()));
        assertEquals(sub.getPkValue().toString(), groupF7.getCustomParam("useOrg"));
    }

    private static List<String> names(String entity, List<QFilter> filters) {
        List<String> names = new ArrayList<>();
        for (DynamicObject o : QueryServiceHelper.query(entity, "name", filters.toArray(new QFilter[0]))) {
            names.add(o.getString("name"));
        }
        return names;
    }

    @Test
    void copyTakesGroupsOfTheUseOrgsGroupOrgsAndLocksOtherOrgsStandards() {
        DynamicObject wholesale = group("批发", basic, org);
        DynamicObject south = group("华南", region, save("bos_org", "number", "300"));
        DynamicObject copied = save("bd_customer", "number", "C1", "createorg", org);
        detail(copied, basic, wholesale);
        detail(copied, region, south);
        StandInFormView list = new StandInFormView(new StandInDataModel("bd_customer"));
        list.getPageCache().put("createOrg", org.getPkValue().toString());
        StandInDataModel source = new StandInDataModel(BusinessDataServiceHelper.loadSingle(copied.getPkValue(), "bd_customer"));
        GroupStandardHelper.pageCacheSetValue(source, list.getPageCache(), new FormOperate("copy"));
        assertEquals(copied.getPkValue().toString(), list.getPageCache().get("copyMatId"));

        StandInDataModel model = new StandInDataModel("bd_customer");
        StandInFormView view = new StandInFormView(model);
        view.setParentView(list);
        GroupStandardHelper.afterCopySetGroupStandard(model, view, view.getPageCache(), "bd_customer");
        assertEquals(List.of("基本分类=批发", "地区="), rows(model));

        model.setValue("createorg", org.getPkValue());
        list.getPageCache().put("createOrg", sub.getPkValue().toString());
        GroupStandardHelper.setGrouptandard(model, view, view.getPageCache(), "bd_customer");
        assertEquals(null, list.getPageCache().get("copyMatId"));
        assertFalse(view.getEnable("groupid", 0));
    }
}
