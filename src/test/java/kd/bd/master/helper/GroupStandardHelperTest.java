package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.form.StandInFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** J16 group standards on the form, J17 group details in save/submit, J18 group-standard export. */
class GroupStandardHelperTest extends StandInTestBase {

    private DynamicObject org;
    private DynamicObject sub;
    private DynamicObject basic;
    private DynamicObject region;
    private DynamicObject a;
    private DynamicObject b;

    @BeforeEach
    void standardsAndGroups() {
        org = save("bos_org");
        sub = save("bos_org");
        basic = save("bd_customergroupstandard", "id", 712984405228187648L, "name", "basic", "createorg", org, "enable", "1");
        region = save("bd_customergroupstandard", "name", "region", "createorg", org, "enable", "1");
        save("bd_customergroupstandard", "name", "off", "createorg", org, "enable", "0");
        save("bd_customergroup", "id", 1L, "name", "default", "createorg", org);
        a = group("A", basic, org);
        b = group("B", basic, sub);
    }

    private static DynamicObject group(String name, DynamicObject standard, DynamicObject createOrg) {
        return save("bd_customergroup", "name", name, "standard", standard, "createorg", createOrg, "isleaf", true);
    }

    private static DynamicObject detail(DynamicObject customer, DynamicObject standard, DynamicObject group) {
        return save("bd_customergroupdetail", "customer", customer, "standard", standard, "group", group, "createorg", group.get("createorg"));
    }

    /** "standard=group" of each group-standard row. */
    private static List<String> entry(DynamicObject data) {
        List<String> out = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("entry_groupstandard")) {
            out.add(row.getDynamicObject("standardid").getString("name") + "=" + (row.get("groupid") == null ? "" : row.getDynamicObject("groupid").getString("name")));
        }
        return out;
    }

    private static List<String> names(String entity, String field, List<QFilter> filters) {
        return QueryServiceHelper.query(entity, field, filters.toArray(new QFilter[0])).stream().map(o -> o.getString(field)).toList();
    }

    @Test
    void entryFilledFromDetailsAndSavedBack() {
        DynamicObject customer = save("bd_customer", "group", a);
        detail(customer, basic, a);
        StandInDataModel model = new StandInDataModel(BusinessDataServiceHelper.loadSingle(customer.getPkValue(), "bd_customer"));
        StandInFormView view = new StandInFormView(model);
        GroupStandardHelper.setGroupStandard(customer.getPkValue(), org.getPkValue().toString(), null, model, view, "bd_customer");
        assertEquals(List.of("basic=A", "region="), entry(model.getDataEntity()));

        model.setValue("groupid", b.getPkValue(), 0);
        model.setEntryCurrentRowIndex("entry_groupstandard", 0);
        GroupStandardHelper.changeGroupValue(model, "bd_customer");
        GroupStandardHelper.saveGroupStandard(model.getDataEntity(), model.getEntryEntity("entry_groupstandard"), "bd_customer");
        assertEquals(List.of("B"), names("bd_customergroupdetail", "group.name", List.of(new QFilter("customer", "=", customer.getPkValue()))));
        assertEquals("B", BusinessDataServiceHelper.loadSingle(customer.getPkValue(), "bd_customer").getDynamicObject("group").getString("name"));
        assertTrue(GroupStandardHelper.saveGroupStandard(model.getDataEntity(), null, "bd_customer", view));
    }

    @Test
    void f7OffersTheOrgsStandardsAndLeafGroupsOfItsGroupOrgs() {
        StandInDataModel model = new StandInDataModel("bd_customer");
        ListShowParameter f7 = new ListShowParameter();
        GroupStandardHelper.addGroupStandardbeforeF7Select(model, "bd_customer", new BeforeF7SelectEvent(null, f7));
        assertEquals(List.of(), f7.getListFilterParameter().getQFilters());
        model.setValue("createorg", org.getPkValue());
        GroupStandardHelper.addGroupStandardbeforeF7Select(model, "bd_customer", new BeforeF7SelectEvent(null, f7));
        assertEquals(List.of("basic", "region"), names("bd_customergroupstandard", "name", f7.getListFilterParameter().getQFilters()));

        group("C", basic, save("bos_org"));
        save("bd_customergroup", "name", "D", "standard", basic, "createorg", org, "isleaf", false);
        DynamicObject ctrlView = save("bos_org_viewschema");
        BaseDataServiceHelper.setCtrlView("bd_customergroup", ctrlView);
        save("bos_org_structure", "view", ctrlView, "org", sub, "parent", org);
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablegroupnew", true);
        model.setValue("useorg", sub.getPkValue());
        model.setValue("standardid", basic.getPkValue(), model.createNewEntryRow("entry_groupstandard"));
        f7 = new ListShowParameter();
        new GroupStandardHelper().addGroupbeforeF7Select(model, new BeforeF7SelectEvent(null, f7), "bd_customer");
        assertEquals(List.of("A", "B"), names("bd_customergroup", "name", f7.getListFilterParameter().getQFilters()));
    }

    @Test
    void copyTakesDetailsOfGroupOrgsAndLocksOtherOrgsStandards() {
        DynamicObject copied = save("bd_customer");
        detail(copied, basic, a);
        detail(copied, region, group("S", region, save("bos_org")));
        StandInFormView list = new StandInFormView(new StandInDataModel("bd_customer"));
        list.getPageCache().put("createOrg", org.getPkValue().toString());
        GroupStandardHelper.pageCacheSetValue(new StandInDataModel(copied), list.getPageCache(), new FormOperate("copy"));

        StandInDataModel model = new StandInDataModel(build("bd_customer", "createorg", org));
        StandInFormView view = new StandInFormView(model);
        view.setParentView(list);
        GroupStandardHelper.afterCopySetGroupStandard(model, view, view.getPageCache(), "bd_customer");
        assertEquals(List.of("basic=A", "region="), entry(model.getDataEntity()));

        list.getPageCache().put("createOrg", sub.getPkValue().toString());
        GroupStandardHelper.setGrouptandard(model, view, view.getPageCache(), "bd_customer");
        assertNull(list.getPageCache().get("copyMatId"));
        assertFalse(view.getEnable("groupid", 0));
    }

    @Test
    void saveCollectsDetailRowsAndIdsToDelete() {
        DynamicObject stored = save("bd_customer", "group", a);
        DynamicObject oldBasic = detail(stored, basic, a);
        detail(stored, region, group("S", region, org));
        DynamicObject changed = BusinessDataServiceHelper.loadSingle(stored.getPkValue(), "bd_customer");
        changed.getDynamicObjectCollection("entry_groupstandard").addNew().set("groupid", b);
        changed.getDynamicObjectCollection("entry_groupstandard").get(0).set("standardid", basic);
        DynamicObject[] datas = {changed, build("bd_customer", "id", 42L)}; // 42 is new in this save
        Map<String, Object> map = new HashMap<>();
        for (DynamicObject data : datas) {
            GroupStandardHelper.setGroupData(map, data, data.getPkValue().toString(), "save");
        }
        GroupStandardHelper.setGroupData(map, build("bd_customer", "id", 43L), "43", "submit");
        assertEquals(List.of(b.getPkValue(), 1L), List.of(changed.get("group_id"), datas[1].get("group_id")));
        assertEquals(Map.of(stored.getPkValue().toString(), true, "42", false), map);

        new GroupStandardHelper().getGroupOrg(map, datas, GroupStandardHelper.getGroupNumber("bd_customer"));
        Map<String, Map<Object, DynamicObject>> fromDb = GroupStandardHelper.queryGrpDetailByMasterId(new AfterOperationArgs("save", datas), map);
        List<DynamicObject> details = new ArrayList<>();
        Set<Long> deleteIds = new HashSet<>();
        for (DynamicObject data : datas) {
            GroupStandardHelper.setGroupDetail("bd_customer", map, new ArrayList<>(), details, deleteIds, data, "save", fromDb);
        }
        assertEquals(List.of("B " + sub.getPkValue(), "default " + org.getPkValue()), details.stream().map(d ->
                d.getDynamicObject("group").getString("name") + " " + d.getDynamicObject("createorg").getPkValue()).toList());
        assertEquals(Set.of(oldBasic.getPkValue()), deleteIds);
        assertEquals("bd_customer", GroupStandardHelper.getMasterDataNumber("bd_customergroup"));
    }

    @Test
    void exportGivesEachRecordItsOwnRows() {
        DynamicObject c1 = save("bd_customer");
        DynamicObject c2 = save("bd_customer");
        detail(c1, basic, a);
        detail(c2, region, group("S", region, org));
        DynamicObject[] exported = BusinessDataServiceHelper.load("bd_customer", "entry_groupstandard", new QFilter[0]);
        var type = EntityMetadataCache.getDataEntityType("bd_customer");
        GroupstandardQueryHelper helper = new GroupstandardQueryHelper();
        helper.getGroupStand("bd_customer", exported, type, exported[0].getDynamicObjectCollection("entry_groupstandard").getDynamicObjectType(),
                Set.of((Long) c1.getPkValue(), (Long) c2.getPkValue()));
        for (DynamicObject data : exported) {
            helper.setExportGroupStand(type, data);
        }
        assertEquals(List.of(List.of("basic=A"), List.of("region=S")), List.of(entry(exported[0]), entry(exported[1])));
    }
}
