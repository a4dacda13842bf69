/*
 * Tests GroupStandardHelper and GroupstandardQueryHelper for customers, suppliers and materials:
 * filling a form's group-standard entry from stored group details, limiting F7 choices, carrying
 * details over on copy, turning entry rows into detail rows and ids to delete on save, and giving
 * each exported record its own rows. Every test first calls standardsAndGroups, which sets the
 * fields read by group and detail; entity names are built from the type, as type +
 * "groupstandard", type + "group" and type + "groupdetail".
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bd.master.StandInTestBase;
import kd.bd.master.vo.GroupStandMap;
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

/** J16 group standards on the form, J17 group details in save/submit, J18 group-standard export; each for a customer, a supplier and a material. */
class GroupStandardHelperTest extends StandInTestBase {

    /**
     * Set by standardsAndGroups and read by group and detail, so standardsAndGroups must run
     * first.
     */
    private String type;
    private DynamicObject org;
    private DynamicObject sub;
    private DynamicObject basic;
    private DynamicObject region;
    private DynamicObject a;
    private DynamicObject b;

    /** Standards and groups of the master data entity (bd_customer, bd_supplier, bd_material). */
    private void standardsAndGroups(String type) {
        this.type = type;
        org = save("bos_org");
        sub = save("bos_org");
        // The basic standard takes the id that GroupStandMap gives through getJbflbz for this
        // type, which is how the helpers tell it apart from other standards.
        basic = save(type + "groupstandard", "id", GroupStandMap.getGroupstandmap().get(type).getJbflbz(), "name", "basic", "createorg", org, "enable", "1");
        region = save(type + "groupstandard", "name", "region", "createorg", org, "enable", "1");
        // A disabled standard, left out of the entry and of F7.
        save(type + "groupstandard", "name", "off", "createorg", org, "enable", "0");
        // Group id 1 is what a new record with no basic group gets on save.
        save(type + "group", "id", 1L, "name", "default", "createorg", org);
        a = group("A", basic, org);
        // B belongs to the sub org, so create-org handling and F7 across orgs can be checked.
        b = group("B", basic, sub);
    }

    private DynamicObject group(String name, DynamicObject standard, DynamicObject createOrg) {
        return save(type + "group", "name", name, "standard", standard, "createorg", createOrg, "isleaf", true);
    }

    private DynamicObject detail(DynamicObject data, DynamicObject standard, DynamicObject group) {
        // The link to the record uses the type without its first three characters, e.g. "customer"
        // for "bd_customer"; the detail's create org is the group's.
        return save(type + "groupdetail", type.substring(3), data, "standard", standard, "group", group, "createorg", group.get("createorg"));
    }

    /** "standard=group" of each group-standard row. */
    private static List<String> entry(DynamicObject data) {
        List<String> out = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("entry_groupstandard")) {
            // A row without a group reads "standard=".
            out.add(row.getDynamicObject("standardid").getString("name") + "=" + (row.get("groupid") == null ? "" : row.getDynamicObject("groupid").getString("name")));
        }
        return out;
    }

    private static List<String> names(String entity, String field, List<QFilter> filters) {
        return QueryServiceHelper.query(entity, field, filters.toArray(new QFilter[0])).stream().map(o -> o.getString(field)).toList();
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier", "bd_material"})
    void entryFilledFromDetailsAndSavedBack(String type) {
        standardsAndGroups(type);
        DynamicObject data = save(type, "group", a);
        detail(data, basic, a);
        StandInDataModel model = new StandInDataModel(BusinessDataServiceHelper.loadSingle(data.getPkValue(), type));
        StandInFormView view = new StandInFormView(model);
        // The entry lists each enabled standard of the org: basic with its stored group A and
        // region with none; "off" is left out.
        GroupStandardHelper.setGroupStandard(data.getPkValue(), org.getPkValue().toString(), null, model, view, type);
        assertEquals(List.of("basic=A", "region="), entry(model.getDataEntity()));
        // without a create org or a use org of the form, the entry stays as it is
        GroupStandardHelper.setGroupStandard(data.getPkValue(), "", null, model, view, type);
        assertEquals(List.of("basic=A", "region="), entry(model.getDataEntity()));

        model.setValue("groupid", b.getPkValue(), 0);
        model.setEntryCurrentRowIndex("entry_groupstandard", 0);
        // changeGroupValue works on the current row, so the row index is set first.
        GroupStandardHelper.changeGroupValue(model, type);
        // Saving turns the entry into details: only B remains as detail, and the record's group
        // follows the basic row.
        GroupStandardHelper.saveGroupStandard(model.getDataEntity(), model.getEntryEntity("entry_groupstandard"), type);
        assertEquals(List.of("B"), names(type + "groupdetail", "group.name", List.of(new QFilter(type.substring(3), "=", data.getPkValue()))));
        assertEquals("B", BusinessDataServiceHelper.loadSingle(data.getPkValue(), type).getDynamicObject("group").getString("name"));
        // The view overload with a null entry still returns true.
        assertTrue(GroupStandardHelper.saveGroupStandard(model.getDataEntity(), null, type, view));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier", "bd_material"})
    void f7OffersTheOrgsStandardsAndLeafGroupsOfItsGroupOrgs(String type) {
        standardsAndGroups(type);
        StandInDataModel model = new StandInDataModel(type);
        ListShowParameter f7 = new ListShowParameter();
        GroupStandardHelper.addGroupStandardbeforeF7Select(model, type, new BeforeF7SelectEvent(null, f7));
        // No create org yet, so no filter is added.
        assertEquals(List.of(), f7.getListFilterParameter().getQFilters());
        model.setValue("createorg", org.getPkValue());
        GroupStandardHelper.addGroupStandardbeforeF7Select(model, type, new BeforeF7SelectEvent(null, f7));
        // Only the enabled standards of the create org pass the filters.
        assertEquals(List.of("basic", "region"), names(type + "groupstandard", "name", f7.getListFilterParameter().getQFilters()));

        // C has an unrelated create org and D is not a leaf; neither may appear.
        group("C", basic, save("bos_org"));
        save(type + "group", "name", "D", "standard", basic, "createorg", org, "isleaf", false);
        DynamicObject ctrlView = save("bos_org_viewschema");
        BaseDataServiceHelper.setCtrlView(type + "group", ctrlView);
        // With sub under org in the group control view and the app parameter on, F7 from use org
        // sub offers the basic standard's leaf groups of sub and its parent org.
        save("bos_org_structure", "view", ctrlView, "org", sub, "parent", org);
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "enablegroupnew", true);
        model.setValue("useorg", sub.getPkValue());
        model.setValue("standardid", basic.getPkValue(), model.createNewEntryRow("entry_groupstandard"));
        f7 = new ListShowParameter();
        new GroupStandardHelper().addGroupbeforeF7Select(model, new BeforeF7SelectEvent(null, f7), type);
        assertEquals(List.of("A", "B"), names(type + "group", "name", f7.getListFilterParameter().getQFilters()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier", "bd_material"})
    void copyTakesDetailsOfGroupOrgsAndLocksOtherOrgsStandards(String type) {
        standardsAndGroups(type);
        DynamicObject copied = save(type);
        detail(copied, basic, a);
        detail(copied, region, group("S", region, save("bos_org")));
        StandInFormView list = new StandInFormView(new StandInDataModel(type));
        list.getPageCache().put("createOrg", org.getPkValue().toString());
        // The copy operation caches the source record's details in the list's page cache for the
        // new form to read.
        GroupStandardHelper.pageCacheSetValue(new StandInDataModel(copied), list.getPageCache(), new FormOperate("copy"));

        StandInDataModel model = new StandInDataModel(build(type, "createorg", org));
        StandInFormView view = new StandInFormView(model);
        view.setParentView(list);
        // The copy with create org org keeps basic=A, while region stays empty because S belongs
        // to an unrelated org.
        GroupStandardHelper.afterCopySetGroupStandard(model, view, view.getPageCache(), type);
        assertEquals(List.of("basic=A", "region="), entry(model.getDataEntity()));

        list.getPageCache().put("createOrg", sub.getPkValue().toString());
        // With sub as the list's create org the cached copy id is cleared and the first row's
        // group cell is disabled.
        GroupStandardHelper.setGrouptandard(model, view, view.getPageCache(), type);
        assertNull(list.getPageCache().get("copyMatId"));
        assertFalse(view.getEnable("groupid", 0));
        list.getPageCache().put("createOrg", null);
        // With no create org on the list the entry is left as it is.
        GroupStandardHelper.afterCopySetGroupStandard(model, view, view.getPageCache(), type);
        assertEquals(List.of("basic=A", "region="), entry(model.getDataEntity()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier", "bd_material"})
    void saveCollectsDetailRowsAndIdsToDelete(String type) {
        standardsAndGroups(type);
        DynamicObject stored = save(type, "group", a);
        DynamicObject oldBasic = detail(stored, basic, a);
        detail(stored, region, group("S", region, org));
        DynamicObject changed = BusinessDataServiceHelper.loadSingle(stored.getPkValue(), type);
        // Adds a row with group B and no standard, then sets the first row's standard to basic.
        changed.getDynamicObjectCollection("entry_groupstandard").addNew().set("groupid", b);
        changed.getDynamicObjectCollection("entry_groupstandard").get(0).set("standardid", basic);
        // a stored record whose entry lacks the basic standard keeps its stored basic group B and B's create org
        DynamicObject keepsB = save(type, "group", b);
        DynamicObject keptBasic = detail(keepsB, basic, b);
        keepsB = BusinessDataServiceHelper.loadSingle(keepsB.getPkValue(), type);
        keepsB.getDynamicObjectCollection("entry_groupstandard").addNew().set("standardid", region);
        DynamicObject[] datas = {changed, build(type, "id", 42L), keepsB}; // 42 is new in this save
        Map<String, Object> map = new HashMap<>();
        for (DynamicObject data : datas) {
            // The map gets true for each stored pk and false for the new id 42; the submit of 43
            // below adds nothing to it.
            GroupStandardHelper.setGroupData(map, data, data.getPkValue().toString(), "save");
        }
        GroupStandardHelper.setGroupData(map, build(type, "id", 43L), "43", "submit");
        // changed takes B as its group; the new record has no basic row and gets the default group
        // 1.
        assertEquals(List.of(b.getPkValue(), 1L), List.of(changed.get("group_id"), datas[1].get("group_id")));
        assertEquals(Map.of(stored.getPkValue().toString(), true, "42", false, keepsB.getPkValue().toString(), true), map);

        new GroupStandardHelper().getGroupOrg(map, datas, GroupStandardHelper.getGroupNumber(type));
        // getGroupOrg fills the map from the records before their stored details are queried by
        // master id.
        Map<String, Map<Object, DynamicObject>> fromDb = GroupStandardHelper.queryGrpDetailByMasterId(new AfterOperationArgs("save", datas), map);
        List<DynamicObject> details = new ArrayList<>();
        Set<Long> deleteIds = new HashSet<>();
        for (DynamicObject data : datas) {
            GroupStandardHelper.setGroupDetail(type, map, new ArrayList<>(), details, deleteIds, data, "save", fromDb);
        }
        // One detail per record: B under sub for changed, default under org for the new record,
        // and B under sub for keepsB, kept from storage.
        assertEquals(List.of("B " + sub.getPkValue(), "default " + org.getPkValue(), "B " + sub.getPkValue()), details.stream().map(d ->
                d.getDynamicObject("group").getString("name") + " " + d.getDynamicObject("createorg").getPkValue()).toList());
        // The stored basic details of both stored records are replaced, so their ids are queued
        // for deletion.
        assertEquals(Set.of(oldBasic.getPkValue(), keptBasic.getPkValue()), deleteIds);
        // Stripping the "group" suffix gives the master data entity.
        assertEquals(type, GroupStandardHelper.getMasterDataNumber(type + "group"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bd_customer", "bd_supplier", "bd_material"})
    void exportGivesEachRecordItsOwnRows(String type) {
        standardsAndGroups(type);
        DynamicObject c1 = save(type);
        DynamicObject c2 = save(type);
        detail(c1, basic, a);
        detail(c2, region, group("S", region, org));
        // getGroupStand loads the details for the given ids once, then setExportGroupStand writes
        // each record's own rows into its entry.
        DynamicObject[] exported = BusinessDataServiceHelper.load(type, "entry_groupstandard", new QFilter[0]);
        var entityType = EntityMetadataCache.getDataEntityType(type);
        GroupstandardQueryHelper helper = new GroupstandardQueryHelper();
        helper.getGroupStand(type, exported, entityType, exported[0].getDynamicObjectCollection("entry_groupstandard").getDynamicObjectType(),
                Set.of((Long) c1.getPkValue(), (Long) c2.getPkValue()));
        for (DynamicObject data : exported) {
            helper.setExportGroupStand(entityType, data);
        }
        assertEquals(List.of(List.of("basic=A"), List.of("region=S")), List.of(entry(exported[0]), entry(exported[1])));
    }
}
