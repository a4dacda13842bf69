/*
 * Tests TemplateMaterialHelper: suggesting a template for an application row, and creating
 * materials from application rows by copying a template with its unit rows, group link, business
 * infos and use-range registers. create() wraps the rows in a MaterialReleaseBillVo and calls
 * createMaterialAndStrategyData, which returns each application row id mapped to the new material
 * number. Use ranges are written and read with SQL on the register tables in INFOS, and one test
 * drops tables to make the copy fail. A failure is expected to throw KDBizException and leave no
 * material saved.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bd.master.vo.MaterialReleaseBillVo;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.exception.KDBizException;
import kd.bos.form.StandInFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** J29 template suggestion and J30 materials from templates. */
class TemplateMaterialHelperTest extends StandInTestBase {

    /**
     * Pairs each business info entity with its use-register table; index i also sets that info's
     * use org to 301 + i, so each copied register can be told apart.
     */
    private static final String[][] INFOS = {
        {"bd_materialinventoryinfo", "t_bd_materialinvinfousereg"}, {"bd_materialsalinfo", "t_bd_materialsalinfousereg"},
        {"bd_materialpurchaseinfo", "t_bd_materialpurinfousereg"}, {"bd_materialmftinfo", "t_bd_materialmftinfousereg"},
        {"bd_inspect_cfg", "t_bd_inspect_cfgusereg"}, {"bd_materialcalinfo", "t_bd_materialcalinfousereg"},
        {"mpdm_materialplan", "t_mpdm_materialplanusereg"}};

    /**
     * Fills the new entry row from arguments read in pairs: even positions are field names and the
     * following positions are their values.
     */
    private static DynamicObject appRow(DynamicObject bill, Object... fieldValues) {
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /**
     * Inserts a register row by position with the use org and data id; the other columns are
     * fixed.
     */
    private static void useReg(String table, long useOrg, Object dataId) {
        DB.execute(DBRoute.basedata, "insert into " + table + " values (?, ?, 100, 100, '2', '1', 100)",
                new Object[]{useOrg, dataId});
    }

    /**
     * Returns the use orgs registered for one data id in the given table.
     */
    private static List<Long> useOrgs(String table, Object dataId) {
        List<Long> orgs = new ArrayList<>();
        try (DataSet rows = DB.queryDataSet("t", DBRoute.basedata, "select fuseorgid from " + table + " where fdataid = ?",
                new Object[]{dataId})) {
            rows.forEach(r -> orgs.add(r.getLong("fuseorgid")));
        }
        return orgs;
    }

    /**
     * Puts all rows into one release vo with proposer 10 and passes the template's id as the set
     * of templates.
     */
    private static Map<String, String> create(DynamicObject template, DynamicObject... rows) {
        MaterialReleaseBillVo vo = new MaterialReleaseBillVo();
        vo.setProposer("10");
        vo.setDatas(Arrays.asList(rows));
        return new TemplateMaterialHelper().createMaterialAndStrategyData(List.of(vo), Set.of((Long) template.getPkValue()));
    }

    @Test
    void suggestsAuditedTemplateOfSameUnitTypeStrategyAndGroup() {
        DynamicObject kg = save("bd_measureunits", "number", "kg");
        DynamicObject group = save("bd_materialgroup", "number", "G1");
        DynamicObject template = save("bd_material", "number", "T1");
        DynamicObject draft = save("bd_material", "number", "T0");
        // Both candidates share kg, group G1 and the values in the row insert; only T1 gets status
        // C, so the suggestion must pick the audited template.
        for (DynamicObject m : new DynamicObject[]{draft, template}) {
            DB.execute(DBRoute.basedata, "insert into t_bd_material values (?, ?, '1', ?, '5')",
                    new Object[]{m.getPkValue(), m == template ? "C" : "A", kg.getPkValue()});
            DB.execute(DBRoute.basedata, "insert into t_bd_material_s values (?, '1')", new Object[]{m.getPkValue()});
            DB.execute(DBRoute.basedata, "insert into t_bd_materialgroupdetail values (?, ?, ?)",
                    new Object[]{DB.genLongId("t"), m.getPkValue(), group.getPkValue()});
        }
        DynamicObject bill = build("host_appmaterials", "ctrlstrategy", "5");
        DynamicObject row = appRow(bill, "baseunit", kg, "group", group, "materialtype", "1");
        DynamicObject noGroup = appRow(bill, "baseunit", kg, "materialtype", "1");
        StandInDataModel model = new StandInDataModel(bill);
        StandInFormView view = new StandInFormView(model);

        // Row 0, which has group G1, gets T1, is flagged istempmaterial and has its
        // templatematerial cell enabled.
        DynamicObject found = TemplateMaterialHelper.getTemplateMaterial(model, view, group, 0,
                new ChangeData(row, 0, null, group));
        assertEquals("T1", found.getString("number"));
        assertTrue(row.getBoolean("istempmaterial"));
        assertTrue(view.getEnable("templatematerial", 0));

        // Row 1 has no group, so it gets no template and its cell stays disabled.
        assertNull(TemplateMaterialHelper.getTemplateMaterial(model, view, null, 1, new ChangeData(noGroup, 1, null, null)));
        assertFalse(view.getEnable("templatematerial", 1));
    }

    @Test
    void createsMaterialsFromTemplateWithUnitsGroupsInfosAndUseRanges() {
        DynamicObject org = save("bos_org", "number", "O1");
        DynamicObject kg = save("bd_measureunits", "number", "kg");
        DynamicObject group = save("bd_materialgroup", "number", "G1");
        // Template T1 carries kg in its unit entry, a multi-unit record, a group link, use org 200
        // in the material register and each business info registered to 301 + i.
        DynamicObject template = build("bd_material", "number", "T1", "createorg", org, "baseunit", kg);
        template.getDynamicObjectCollection("entryentity").addNew().set("measureunitid", kg);
        save(template);
        save("bd_multimeasureunit", "materialid", template, "measureunitid", kg);
        save("bd_materialgroupdetail", "material", template, "group", group);
        useReg("t_bd_materialusereg", 200, template.getPkValue());
        for (int i = 0; i < INFOS.length; i++) {
            save(INFOS[i][0], "masterid", template, "createorg", org, "ctrlstrategy", "2");
            useReg(INFOS[i][1], 301 + i, template.getPkValue());
        }
        DynamicObject bill = build("host_appmaterials");
        appRow(bill, "templatematerial", template, "applynumber", "M-001", "materialname", new LocaleString("螺丝"));
        appRow(bill, "templatematerial", template, "applynumber", "M-002", "materialname", new LocaleString("螺母"));
        save(bill);
        List<DynamicObject> rows = bill.getDynamicObjectCollection("entryentity");

        // Only the first row is passed; with no code rule the new material takes the applied
        // number M-001.
        assertEquals(Map.of(rows.get(0).getString("id"), "M-001"), create(template, rows.get(0)));
        DynamicObject made = BusinessDataServiceHelper.loadSingle("bd_material", new QFilter[]{new QFilter("number", "=", "M-001")});
        assertEquals("螺丝", made.getString("name"));
        // The new material is its own master.
        assertEquals(made.getPkValue(), made.get("masterid"));
        assertEquals(kg.getPkValue(), made.getDynamicObjectCollection("entryentity").get(0).get("measureunitid_id"));
        QFilter ofMade = new QFilter("materialid", "=", made.getPkValue());
        assertEquals(1, BusinessDataServiceHelper.load("bd_multimeasureunit", "id", new QFilter[]{ofMade}).length);
        assertEquals(group.getPkValue(), BusinessDataServiceHelper.loadSingle("bd_materialgroupdetail",
                new QFilter[]{new QFilter("material", "=", made.getPkValue())}).get("group_id"));
        // Use ranges are copied to the new material and to each of its new business infos.
        assertEquals(List.of(200L), useOrgs("t_bd_materialusereg", made.getPkValue()));
        for (int i = 0; i < INFOS.length; i++) {
            DynamicObject[] infos = BusinessDataServiceHelper.load(INFOS[i][0], "id",
                    new QFilter[]{new QFilter("masterid", "=", made.getPkValue())});
            assertEquals(1, infos.length, INFOS[i][0]);
            assertEquals(List.of(301L + i), useOrgs(INFOS[i][1], infos[0].getPkValue()), INFOS[i][1]);
        }

        // Once a code rule with MAT is set, the number comes from the rule as MAT1 instead of the
        // applied M-002.
        CodeRuleServiceHelper.setRule("bd_material", "MAT");
        assertEquals(Map.of(rows.get(1).getString("id"), "MAT1"), create(template, rows.get(1)));
    }

    @Test
    void useRangesOfEveryMaterialOfTheBillAreRefreshed() {
        // T1 has business infos with use ranges; T2 has none.
        DynamicObject org = save("bos_org", "number", "O1");
        DynamicObject withInfos = save("bd_material", "number", "T1", "createorg", org);
        DynamicObject withoutInfos = save("bd_material", "number", "T2", "createorg", org);
        for (int i = 0; i < INFOS.length; i++) {
            save(INFOS[i][0], "masterid", withInfos, "createorg", org, "ctrlstrategy", "2");
            useReg(INFOS[i][1], 301 + i, withInfos.getPkValue());
        }
        DynamicObject bill = build("host_appmaterials");
        appRow(bill, "templatematerial", withInfos, "applynumber", "M-001");
        appRow(bill, "templatematerial", withoutInfos, "applynumber", "M-002");
        save(bill);
        MaterialReleaseBillVo vo = new MaterialReleaseBillVo();
        vo.setDatas(bill.getDynamicObjectCollection("entryentity"));

        // With both templates passed, each info entity's refreshed use range must hold only org
        // 301 + i; T2 adds nothing.
        new TemplateMaterialHelper().createMaterialAndStrategyData(List.of(vo), Set.of((Long) withInfos.getPkValue(), (Long) withoutInfos.getPkValue()));
        for (int i = 0; i < INFOS.length; i++) {
            assertEquals(List.of(301L + i), BaseDataServiceHelper.getRefreshedUseRange(INFOS[i][0]), INFOS[i][0]);
        }
    }

    @Test
    void failedUseRangeCopyIsReportedAndNoMaterialIsMade() {
        DynamicObject org = save("bos_org", "number", "O1");
        DynamicObject template = save("bd_material", "number", "T1", "createorg", org);
        save("bd_materialinventoryinfo", "masterid", template, "createorg", org, "ctrlstrategy", "2");
        useReg("t_bd_materialinvinfousereg", 301, template.getPkValue());
        DynamicObject withoutInfos = save("bd_material", "number", "T2", "createorg", org);
        DynamicObject bill = build("host_appmaterials");
        DynamicObject row = appRow(bill, "templatematerial", template, "applynumber", "M-001");
        DynamicObject plainRow = appRow(bill, "templatematerial", withoutInfos, "applynumber", "M-002");
        save(bill);

        // Dropping the inventory info register makes the use-range copy fail, and dropping the
        // material register then makes even a template without infos fail; neither call may leave
        // a material behind.
        DB.execute(DBRoute.basedata, "drop table t_bd_materialinvinfousereg", null);
        assertThrows(KDBizException.class, () -> create(template, row));
        DB.execute(DBRoute.basedata, "drop table t_bd_materialusereg", null);
        assertThrows(KDBizException.class, () -> create(withoutInfos, plainRow));
        assertEquals(0, BusinessDataServiceHelper.load("bd_material", "id", new QFilter[]{new QFilter("number", "in", List.of("M-001", "M-002"))}).length);
    }

    @Test
    void numberThatExistsInCreateOrgIsRefused() {
        DynamicObject org = save("bos_org", "number", "O1");
        DynamicObject template = save("bd_material", "number", "T1", "createorg", org);
        DynamicObject bill = build("host_appmaterials");
        // The applied number T1 already exists in the same create org, so creation is refused with
        // a message that this material code exists and must be changed.
        DynamicObject row = appRow(bill, "templatematerial", template, "applynumber", "T1");
        save(bill);

        KDBizException e = assertThrows(KDBizException.class, () -> create(template, row));
        assertEquals("T1物料编码已存在，请修改。", e.getMessage());
        // With MAT1 already taken and the rule producing MAT1, the number from the rule is refused
        // in the same way.
        save("bd_material", "number", "MAT1", "createorg", org);
        CodeRuleServiceHelper.setRule("bd_material", "MAT");
        e = assertThrows(KDBizException.class, () -> create(template, row));
        assertEquals("MAT1物料编码已存在，请修改。", e.getMessage());
    }

    /**
     * Saves an object that is already built, such as a template with entry rows, instead of
     * building it from field pairs.
     */
    private static void save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }
}
