/*
 * Tests MaterialServiceHelper around editing materials: F7 filters for units and aux properties,
 * the checks made before saving a material whose units, type or precision changed, rebuilding unit
 * rows, passing a disable on to the business info entities, whether a business info page is
 * visible, and conflicts between bill parameters. Data is saved through the service helpers so
 * that the helper finds it as stored references. In the save checks, dataModifyVerification first
 * picks out the changed materials, and its result feeds checkReferences or
 * checkConfiguredcodeReferences.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bd.master.vo.BillParamterCkVo;
import kd.bd.master.vo.ErrorEntity;
import kd.bd.master.vo.MaterialReturnVo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** J21 to J25: unit and aux-property filters, save checks, unit rows, disable cascade, visibility and parameters. */
class MaterialServiceHelperTest extends StandInTestBase {

    /**
     * Purchase info entity key, used in the visibility test, which ends by denying a permission on
     * it.
     */
    private static final String PUR = "bd_materialpurchaseinfo";

    /**
     * Appends a unit row with the given convert type to the material's entryentity and returns it
     * so that callers can set more fields, such as precision.
     */
    private static DynamicObject unitRow(DynamicObject material, DynamicObject unit, String converttype) {
        DynamicObject row = material.getDynamicObjectCollection("entryentity").addNew();
        row.set("measureunitid", unit);
        row.set("converttype", converttype);
        return row;
    }

    private static DynamicObject unit(String number) {
        return save("bd_measureunits", "number", number);
    }

    /**
     * Loads the numbers let through by the filters placed on the list parameter, which is what the
     * F7 would offer.
     */
    private static Set<String> shown(String entity, ListShowParameter list) {
        Set<String> result = new HashSet<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(entity, "number",
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0]))) {
            result.add(obj.getString("number"));
        }
        return result;
    }

    @Test
    void f7FiltersExcludeReachableUnitsAndUsedAuxProperties() {
        DynamicObject kg = unit("kg"), g = unit("g"), box = unit("box");
        // A saved type 1 conversion leads from g to mg, so mg can be reached from the material's
        // units.
        save("bd_measureunitconv", "srcmuid", g, "desmuid", unit("mg"), "converttype", "1");
        // Base unit kg, a type 1 row for g and a type 2 row for box; only box is expected in the
        // F7, so kg, g and mg are all filtered out.
        DynamicObject material = build("bd_material", "baseunit", kg);
        unitRow(material, g, "1");
        unitRow(material, box, "2");
        material.getDynamicObjectCollection("auxptyentry").addNew().set("auxpty", save("bd_auxproperty", "number", "color"));
        // A row without an aux property must be skipped rather than upset the filter.
        material.getDynamicObjectCollection("auxptyentry").addNew();
        // color is already on the material, so the unused size is the only aux property expected.
        save("bd_auxproperty", "number", "size");
        StandInDataModel model = new StandInDataModel(material);

        ListShowParameter units = new ListShowParameter();
        MaterialServiceHelper.addAuxptyUnitbeforeF7Select(model, new BeforeF7SelectEvent(null, units), (Long) kg.getPkValue());
        assertEquals(Set.of("box"), shown("bd_measureunits", units));
        ListShowParameter auxs = new ListShowParameter();
        MaterialServiceHelper.addAuxptyInfobeforeF7Select(model, new BeforeF7SelectEvent(null, auxs));
        assertEquals(Set.of("size"), shown("bd_auxproperty", auxs));
    }

    @Test
    void changedUnitOfReferencedMaterialIsRefused() {
        DynamicObject kg = unit("kg");
        // All three materials use kg; used and unchanged appear on a saved purchase order, and
        // free appears on none.
        DynamicObject used = save("bd_material", "baseunit", kg);
        DynamicObject free = save("bd_material", "baseunit", kg);
        DynamicObject unchanged = save("bd_material", "baseunit", kg);
        DynamicObject order = build("pm_purorderbill", "billno", "PO1");
        order.getDynamicObjectCollection("billentry").addNew().set("material", used);
        order.getDynamicObjectCollection("billentry").addNew().set("material", unchanged);
        SaveServiceHelper.save(new DynamicObject[]{order});
        DynamicObject g = unit("g");
        // Only used and free switch to g, so dataModifyVerification is expected to return those
        // two and leave out unchanged even though it is referenced.
        used.set("baseunit", g);
        free.set("baseunit", g);
        ExtendedDataEntity[] datas = {new ExtendedDataEntity(used, 0, 0), new ExtendedDataEntity(free, 1, 0),
            new ExtendedDataEntity(unchanged, 2, 0)};

        MaterialServiceHelper helper = new MaterialServiceHelper();
        Set<Object> ids = new HashSet<>(List.of(used.getPkValue(), free.getPkValue(), unchanged.getPkValue()));
        MaterialReturnVo vo = helper.dataModifyVerification(ids, datas);
        assertEquals(Set.of(used.getPkValue(), free.getPkValue()), vo.getMaterialIds());
        // checkReferences keeps only the changed materials that are referenced, giving one error
        // tied to datas[0]; it says units cannot change because the purchase order's material
        // field references the data.
        List<ErrorEntity> errors = helper.checkReferences(vo.getMaterialIds(), datas, "bd_material", null);
        assertEquals(1, errors.size());
        assertEquals(datas[0], errors.get(0).getExtendedDataEntity());
        assertEquals(List.of("存在引用不能修改基本单位或者辅助单位：“采购订单”的字段“物料”引用了此资料数据。"), errors.get(0).getErrmsgs());
    }

    @Test
    void configuredCodeCheckCountsOnlyTheListedEntities() {
        DynamicObject kg = unit("kg");
        DynamicObject material = save("bd_material", "baseunit", kg, "materialtype", "1");
        DynamicObject order = build("pm_purorderbill", "billno", "PO1");
        order.getDynamicObjectCollection("billentry").addNew().set("material", material);
        SaveServiceHelper.save(new DynamicObject[]{order});
        // Changing materialtype from 1 to 2 puts the referenced material into the configured-code
        // set.
        material.set("materialtype", "2");
        ExtendedDataEntity[] datas = {new ExtendedDataEntity(material, 0, 0)};

        MaterialServiceHelper helper = new MaterialServiceHelper();
        MaterialReturnVo vo = helper.dataModifyVerification(new HashSet<>(List.of(material.getPkValue())), datas);
        assertEquals(Set.of(material.getPkValue()), vo.getConfiguredcodeMaterialIds());
        // References are counted only in the listed entity keys: the order's key gives one error,
        // and a key with no reference gives none.
        assertEquals(1, helper.checkConfiguredcodeReferences(vo.getConfiguredcodeMaterialIds(), datas, "bd_material",
                List.of("pm_purorderbill")).size());
        assertEquals(0, helper.checkConfiguredcodeReferences(vo.getConfiguredcodeMaterialIds(), datas, "bd_material",
                List.of("host_bill")).size());
    }

    @Test
    void lowerPrecisionAndDeletedUnitAreRefused() {
        // The precision checks depend on ismaterialprecisionenable, which getPrecisionProperty
        // reads.
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "ismaterialprecisionenable", true);
        assertTrue(MaterialServiceHelper.getPrecisionProperty());
        DynamicObject kg = unit("kg");
        DynamicObject material = save("bd_material", "baseunit", kg);
        // Stored rows are kg with precision 4 and g; the edited entry keeps only kg, linked to its
        // stored row by unitconvertid, at precision 2, so two errors are expected: lower precision
        // and a deleted unit.
        DynamicObject oldKg = save("bd_multimeasureunit", "materialid", material, "measureunitid", kg, "precision", 4);
        save("bd_multimeasureunit", "materialid", material, "measureunitid", unit("g"));
        DynamicObject row = unitRow(material, kg, "1");
        row.set("unitconvertid", oldKg.getPkValue());
        row.set("precision", 2);

        assertEquals(List.of("启用物料单位精度参数后，修改后的单位精度不允许小于修改前的单位精度。",
                "启用物料单位精度参数后，已经添加的计量单位不允许删除。"),
                new MaterialServiceHelper().checkUnitconvertPrecision(new ExtendedDataEntity(material, 0, 0)));
        // A material that was never saved has no stored unit rows, so nothing can be lowered or
        // deleted and the result is empty.
        DynamicObject unsaved = build("bd_material");
        unitRow(unsaved, kg, "1");
        assertTrue(new MaterialServiceHelper().checkUnitconvertPrecision(new ExtendedDataEntity(unsaved, 0, 0)).isEmpty());
    }

    @Test
    void unitRowsFromTheMaterialEntry() {
        DynamicObject kg = unit("kg"), g = unit("g");
        DynamicObject material = save("bd_material", "number", "M1", "baseunit", kg);
        // Four entry rows (kg at precision 2, g type 1, g type 2, and one without a unit) are
        // expected to yield two unit records: kg, linked to material M1, and then g.
        unitRow(material, kg, "1").set("precision", 2);
        unitRow(material, g, "1");
        unitRow(material, g, "2");
        material.getDynamicObjectCollection("entryentity").addNew();
        // The material's id is marked true for deleting old rows, and updateMaterialUnit is
        // expected to add it to deleteIds exactly once.
        Map<String, Object> deleteOld = new HashMap<>();
        deleteOld.put(material.getPkValue().toString(), true);
        List<DynamicObject> units = new ArrayList<>();
        List<Object> deleteIds = new ArrayList<>();

        MaterialServiceHelper.updateMaterialUnit(deleteOld, units, deleteIds, material);
        assertEquals(2, units.size());
        assertEquals(List.of(kg.getPkValue(), 2, "M1"), List.of(units.get(0).get("measureunitid_id"),
                units.get(0).getInt("precision"), units.get(0).getDynamicObject("materialid").getString("number")));
        assertEquals(g.getPkValue(), units.get(1).get("measureunitid_id"));
        assertEquals(List.of(material.getPkValue()), deleteIds);
    }

    @Test
    void disablingMaterialsDisablesTheirBusinessInfos() {
        // User 42 is expected as the disabler.
        RequestContext.setCurrUserId(42L);
        DynamicObject material = save("bd_material"), other = save("bd_material");
        String[] infos = {"bd_materialinventoryinfo", "bd_materialsalinfo", "bd_materialpurchaseinfo", "bd_materialmftinfo",
            "bd_inspect_cfg", "bd_materialcalinfo", "mpdm_materialplan"};
        for (String info : infos) {
            save(info, "masterid", material, "enable", "1");
            save(info, "masterid", other, "enable", "1");
        }

        // An id with no infos changes nothing; then only the first material's infos in all seven
        // entities are disabled and stamped with the user and a date, while the other material's
        // stay at 1 with no disabler.
        MaterialServiceHelper.updateMaterialInfo(List.of(0L));
        MaterialServiceHelper.updateMaterialInfo(List.of(material.getPkValue()));
        for (String info : infos) {
            for (DynamicObject obj : BusinessDataServiceHelper.load(info, "masterid,enable,disabler,disabledate", null)) {
                String expected = material.getPkValue().equals(obj.get("masterid_id")) ? "0 42 true" : "1 0 false";
                assertEquals(expected, obj.getString("enable") + " " + obj.get("disabler_id") + " " + (obj.getDate("disabledate") != null), info);
            }
        }
    }

    @Test
    void businessInfoVisibleForEnabledMaterialOfPermittedOrg() {
        // The purchase info's control view contains org, so the material's use org has permission.
        DynamicObject org = save("bos_org");
        DynamicObject view = save("bos_org_viewschema");
        BaseDataServiceHelper.setCtrlView(PUR, view);
        save("bos_org_structure", "view", view, "org", org);
        // An enabled material with enablepur set is visible; it is not visible once the use org is
        // removed.
        DynamicObject material = build("bd_material", "useorg", org, "enable", "1", "enablepur", true, "configproperties", "1");
        assertTrue(MaterialServiceHelper.isMaterialBizVisible(material, PUR, "enablepur"));

        material.set("useorg", null);
        assertFalse(MaterialServiceHelper.isMaterialBizVisible(material, PUR, "enablepur"));
        material.set("useorg", org);
        // Each other info needs its own control view and its enable flag: not visible before the
        // flag is set, visible after.
        Map.of("bd_materialsalinfo", "enablesale", "bd_materialinventoryinfo", "enableinv",
                "bd_materialmftinfo", "enableproduct", "bd_inspect_cfg", "enableinspect").forEach((info, flag) -> {
            BaseDataServiceHelper.setCtrlView(info, view);
            assertFalse(MaterialServiceHelper.isMaterialBizVisible(material, info, flag), flag);
            material.set(flag, true);
            assertTrue(MaterialServiceHelper.isMaterialBizVisible(material, info, flag), flag);
        });
        // Denying org this permission item on purchase info hides the page again.
        PermissionServiceHelper.deny((Long) org.getPkValue(), PUR, "47150e89000000ac");
        assertFalse(MaterialServiceHelper.isMaterialBizVisible(material, PUR, "enablepur"));
    }

    @Test
    void collaborationConflictsWithSubmitAndAudit() {
        // With no bill parameter set the result is null; turning on mtcollaboration for the
        // material makes it pass.
        assertNull(MaterialServiceHelper.getBillParameter());
        ParameterReaderServiceImpl.setBillParameter("bd_material", "mtcollaboration", true);
        assertTrue(MaterialServiceHelper.getBillParameter().isResultr());
        // Once submitandaudit is also on for sales info, the result fails with an error ending in
        // CR LF, saying that saving business info fails because sales info audits automatically
        // after submit.
        ParameterReaderServiceImpl.setBillParameter("bd_materialsalinfo", "submitandaudit", true);
        BillParamterCkVo conflict = MaterialServiceHelper.getBillParameter();
        assertFalse(conflict.isResultr());
        assertEquals("因物料销售信息开启了“提交后自动审核”参数，物料业务信息保存失败。\r\n", conflict.getError());
    }
}
