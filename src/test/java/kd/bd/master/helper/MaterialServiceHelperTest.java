package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    private static DynamicObject unitRow(DynamicObject material, DynamicObject unit, String converttype) {
        DynamicObject row = material.getDynamicObjectCollection("entryentity").addNew();
        row.set("measureunitid", unit);
        row.set("converttype", converttype);
        return row;
    }

    private static Set<Object> numbers(String entity, List<QFilter> filters) {
        Set<Object> result = new HashSet<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(entity, "number", filters.toArray(new QFilter[0]))) {
            result.add(obj.getString("number"));
        }
        return result;
    }

    private static ExtendedDataEntity[] extended(DynamicObject... datas) {
        ExtendedDataEntity[] result = new ExtendedDataEntity[datas.length];
        for (int i = 0; i < datas.length; i++) {
            result[i] = new ExtendedDataEntity(datas[i], i, 0);
        }
        return result;
    }

    @Test
    void f7FiltersExcludeReachableUnitsAndUsedAuxProperties() {
        DynamicObject kg = save("bd_measureunits", "number", "kg");
        DynamicObject g = save("bd_measureunits", "number", "g");
        DynamicObject mg = save("bd_measureunits", "number", "mg");
        DynamicObject box = save("bd_measureunits", "number", "box");
        save("bd_measureunits", "number", "pcs");
        save("bd_measureunitconv", "srcmuid", g, "desmuid", mg, "converttype", "1");
        DynamicObject material = build("bd_material", "number", "M1", "baseunit", kg);
        unitRow(material, g, "1");
        unitRow(material, box, "2");
        DynamicObject color = save("bd_auxproperty", "number", "color");
        save("bd_auxproperty", "number", "size");
        material.getDynamicObjectCollection("auxptyentry").addNew().set("auxpty", color);
        material.getDynamicObjectCollection("auxptyentry").addNew();
        StandInDataModel model = new StandInDataModel(material);

        ListShowParameter unitList = new ListShowParameter();
        MaterialServiceHelper.addAuxptyUnitbeforeF7Select(model, new BeforeF7SelectEvent(null, unitList), (Long) kg.getPkValue());
        assertEquals(new HashSet<>(Arrays.asList("box", "pcs")), numbers("bd_measureunits", unitList.getListFilterParameter().getQFilters()));

        ListShowParameter auxList = new ListShowParameter();
        MaterialServiceHelper.addAuxptyInfobeforeF7Select(model, new BeforeF7SelectEvent(null, auxList));
        assertEquals(new HashSet<>(Arrays.asList("size")), numbers("bd_auxproperty", auxList.getListFilterParameter().getQFilters()));
    }

    @Test
    void changedUnitOfReferencedMaterialIsRefused() {
        DynamicObject kg = save("bd_measureunits", "number", "kg");
        DynamicObject g = save("bd_measureunits", "number", "g");
        DynamicObject used = save("bd_material", "number", "M1", "baseunit", kg);
        DynamicObject free = save("bd_material", "number", "M2", "baseunit", kg);
        DynamicObject unchanged = save("bd_material", "number", "M3", "baseunit", kg);
        DynamicObject order = build("pm_purorderbill", "billno", "PO1");
        order.getDynamicObjectCollection("billentry").addNew().set("material", used);
        order.getDynamicObjectCollection("billentry").addNew().set("material", unchanged);
        SaveServiceHelper.save(order);
        used.set("baseunit", g);
        free.set("baseunit", g);
        ExtendedDataEntity[] datas = extended(used, free, unchanged);

        MaterialServiceHelper helper = new MaterialServiceHelper();
        Set<Object> ids = new HashSet<>(Arrays.asList(used.getPkValue(), free.getPkValue(), unchanged.getPkValue()));
        MaterialReturnVo vo = helper.dataModifyVerification(ids, datas);
        assertEquals(new HashSet<>(Arrays.asList(used.getPkValue(), free.getPkValue())), vo.getMaterialIds());
        List<ErrorEntity> errors = helper.checkReferences(vo.getMaterialIds(), datas, "bd_material", null);
        assertEquals(1, errors.size());
        assertSame(datas[0], errors.get(0).getExtendedDataEntity());
        assertEquals(Arrays.asList("存在引用不能修改基本单位或者辅助单位：“采购订单”的字段“物料”引用了此资料数据。"), errors.get(0).getErrmsgs());
        assertTrue(helper.checkReferences(vo.getMaterialIds(), datas, "bd_material", Arrays.asList("pm_purorderbill")).isEmpty());
    }

    @Test
    void lowerPrecisionAndDeletedUnitAreRefused() {
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "ismaterialprecisionenable", true);
        assertTrue(MaterialServiceHelper.getPrecisionProperty());
        DynamicObject kg = save("bd_measureunits", "number", "kg");
        DynamicObject g = save("bd_measureunits", "number", "g");
        DynamicObject material = save("bd_material", "number", "M1", "baseunit", kg);
        DynamicObject oldKg = save("bd_multimeasureunit", "materialid", material, "measureunitid", kg, "precision", 4);
        save("bd_multimeasureunit", "materialid", material, "measureunitid", g, "precision", 2);
        unitRow(material, kg, "1").set("unitconvertid", oldKg.getPkValue());
        material.getDynamicObjectCollection("entryentity").get(0).set("precision", 2);

        assertEquals(Arrays.asList("启用物料单位精度参数后，修改后的单位精度不允许小于修改前的单位精度。",
                "启用物料单位精度参数后，已经添加的计量单位不允许删除。"),
                new MaterialServiceHelper().checkUnitconvertPrecision(new ExtendedDataEntity(material)));
        DynamicObject unsaved = build("bd_material", "number", "M2");
        unitRow(unsaved, kg, "1");
        assertTrue(new MaterialServiceHelper().checkUnitconvertPrecision(new ExtendedDataEntity(unsaved)).isEmpty());
    }

    @Test
    void unitRowsFromTheMaterialEntry() {
        DynamicObject kg = save("bd_measureunits", "number", "kg");
        DynamicObject g = save("bd_measureunits", "number", "g");
        DynamicObject material = save("bd_material", "number", "M1", "baseunit", kg);
        unitRow(material, kg, "1").set("precision", 2);
        unitRow(material, g, "1").set("numerator", 1000);
        unitRow(material, g, "2");
        material.getDynamicObjectCollection("entryentity").addNew();
        Map<String, Object> deleteOld = new HashMap<>();
        deleteOld.put(material.getPkValue().toString(), true);
        List<DynamicObject> units = new ArrayList<>();
        List<Object> deleteIds = new ArrayList<>();

        MaterialServiceHelper.updateMaterialUnit(deleteOld, units, deleteIds, material);
        assertEquals(2, units.size());
        assertEquals(kg.getPkValue(), units.get(0).getDynamicObject("measureunitid").getPkValue());
        assertEquals(2, units.get(0).getInt("precision"));
        assertEquals(g.getPkValue(), units.get(1).getDynamicObject("measureunitid").getPkValue());
        assertEquals(0, units.get(1).getBigDecimal("numerator").compareTo(new java.math.BigDecimal(1000)));
        assertEquals("M1", units.get(1).getDynamicObject("materialid").getString("number"));
        assertEquals(Arrays.asList(material.getPkValue()), deleteIds);
    }

    @Test
    void disablingMaterialsDisablesTheirBusinessInfos() {
        DynamicObject user = save("bos_user", "number", "u1");
        RequestContext.setCurrUserId((Long) user.getPkValue());
        DynamicObject material = save("bd_material", "number", "M1");
        DynamicObject other = save("bd_material", "number", "M2");
        String[] infos = {"bd_materialinventoryinfo", "bd_materialsalinfo", "bd_materialpurchaseinfo", "bd_materialmftinfo",
            "bd_inspect_cfg", "bd_materialcalinfo", "mpdm_materialplan"};
        for (String info : infos) {
            save(info, "masterid", material, "enable", "1");
            save(info, "masterid", other, "enable", "1");
        }

        MaterialServiceHelper.updateMaterialInfo(Arrays.asList(material.getPkValue()));
        for (String info : infos) {
            for (DynamicObject obj : BusinessDataServiceHelper.load(info, "masterid,enable,disabler,disabledate", null)) {
                boolean disabled = material.getPkValue().equals(obj.get("masterid_id"));
                assertEquals(disabled ? "0" : "1", obj.getString("enable"), info);
                assertEquals(disabled ? user.getPkValue() : null, disabled ? obj.getDynamicObject("disabler").getPkValue() : obj.get("disabler"));
                assertEquals(disabled, obj.getDate("disabledate") != null);
            }
        }
    }

    @Test
    void businessInfoVisibleForEnabledMaterialOfPermittedOrg() {
        DynamicObject org = save("bos_org", "number", "100");
        DynamicObject view = save("bos_org_viewschema", "number", "purchase");
        BaseDataServiceHelper.setCtrlView("bd_materialpurchaseinfo", view);
        save("bos_org_structure", "view", view, "org", org);
        DynamicObject material = build("bd_material", "number", "M1", "useorg", org, "enable", "1", "enablepur", true,
                "configproperties", "1");
        assertTrue(MaterialServiceHelper.isMaterialBizVisible(material, "bd_materialpurchaseinfo", "enablepur"));

        assertFalse(MaterialServiceHelper.isMaterialBizVisible(build("bd_material", "enable", "1", "enablepur", true),
                "bd_materialpurchaseinfo", "enablepur"));
        material.set("enablepur", false);
        assertFalse(MaterialServiceHelper.isMaterialBizVisible(material, "bd_materialpurchaseinfo", "enablepur"));
        material.set("enablepur", true);
        PermissionServiceHelper.deny((Long) org.getPkValue(), "bd_materialpurchaseinfo", "47150e89000000ac");
        assertFalse(MaterialServiceHelper.isMaterialBizVisible(material, "bd_materialpurchaseinfo", "enablepur"));
    }

    @Test
    void collaborationConflictsWithSubmitAndAudit() {
        assertNull(MaterialServiceHelper.getBillParameter());
        ParameterReaderServiceImpl.setBillParameter("bd_material", "mtcollaboration", true);
        BillParamterCkVo ok = MaterialServiceHelper.getBillParameter();
        assertTrue(ok.isResultr());
        ParameterReaderServiceImpl.setBillParameter("bd_materialsalinfo", "submitandaudit", true);
        BillParamterCkVo conflict = MaterialServiceHelper.getBillParameter();
        assertNotNull(conflict);
        assertFalse(conflict.isResultr());
        assertEquals("因物料销售信息开启了“提交后自动审核”参数，物料业务信息保存失败。\r\n", conflict.getError());
    }
}
