/*
 * Tests FillDataHelper on supplier and customer forms: entering a name looks up enterprise data
 * registered with BusinessRulesService and fills credit code and legal person, and checkIsvData
 * compares a stored record's values with that data and shows a tip for each field that differs.
 * Each form is built around one record and holds a Vector control under FAIL_SOCIETYCREDITCODE, so
 * the tip text can be read back.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.StandInFormView;
import kd.bos.form.control.Vector;
import kd.scm.pbd.service.BusinessRulesService;

/** J11: enterprise information filled into and checked on the supplier and customer forms, through FillDataHelper. */
class FillDataHelperTest extends StandInTestBase {

    /**
     * Only the credit-code tip control is added; the legal-person tip is checked through the
     * view's visibility flag alone.
     */
    private static StandInFormView form(DynamicObject partner) {
        StandInFormView view = new StandInFormView(new StandInDataModel(partner));
        view.addControl(new Vector(FillDataHelper.FAIL_SOCIETYCREDITCODE));
        return view;
    }

    @Test
    void nameFillsEnterpriseAndCheckShowsMismatch() {
        // The enterprise data a lookup by this name returns.
        BusinessRulesService.register("甲公司", Map.of("societycreditcode", "91310000MA1", "artificialperson", "张三"));
        DynamicObject org = save("bos_org", "number", "100");

        for (String entity : List.of("bd_supplier", "bd_customer")) {
            StandInFormView unknown = form(build(entity, "name", "乙公司", "org", org));
            // For a name with no registered data the credit code becomes an empty string, not
            // null.
            FillDataHelper.input(unknown, unknown.getModel(), "name", null);
            assertEquals("", unknown.getModel().getValue("societycreditcode"), entity);

            StandInFormView view = form(build(entity, "name", "甲公司", "org", org));
            FillDataHelper.input(view, view.getModel(), "name", null);
            assertEquals("91310000MA1", view.getModel().getValue("societycreditcode"), entity);
            assertEquals("张三", view.getModel().getValue("artificialperson"), entity);
            // The record has no stored copy, so the check passes without comparing.
            assertTrue(FillDataHelper.checkIsvData(view, view.getModel()), "an unsaved record is not checked");

            StandInFormView matching = form(save(entity, "name", "甲公司", "org", org,
                    "societycreditcode", "91310000MA1", "artificialperson", "张三"));
            // Values equal to the registered data pass.
            assertTrue(FillDataHelper.checkIsvData(matching, matching.getModel()), entity);

            StandInFormView saved = form(save(entity, "name", "甲公司", "org", org,
                    "societycreditcode", "91310000XX9", "artificialperson", "张三"));
            // Only the credit code differs, so the check fails, only the credit-code tip is shown,
            // and its text carries the registered value.
            assertFalse(FillDataHelper.checkIsvData(saved, saved.getModel()), entity);
            assertEquals(Boolean.TRUE, saved.getVisible(FillDataHelper.FAIL_SOCIETYCREDITCODE), entity);
            assertEquals(Boolean.FALSE, saved.getVisible(FillDataHelper.FAIL_ARTIFICIALPERSON), entity);
            Vector tips = (Vector) saved.getControl(FillDataHelper.FAIL_SOCIETYCREDITCODE);
            assertEquals("所填信息与大数据验证不相符，大数据信息为：91310000MA1。",
                    tips.getTips().get(0).getContent().getLocaleValue(), entity);
        }
    }
}
