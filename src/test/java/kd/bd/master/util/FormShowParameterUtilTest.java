/*
 * Checks that each FormShowParameterUtil factory carries its arguments into the show parameter it
 * returns: form id, show type, caption, pk, status, target key, custom params and close callback.
 * Each assertion joins several getters into one string so a single compare covers one parameter.
 */
package kd.bd.master.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bd.master.inf.SelectParams;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/** J20: the show parameters built by FormShowParameterUtil. */
class FormShowParameterUtilTest extends StandInTestBase {

    @Test
    void parametersAsAsked() {
        CloseCallBack back = new CloseCallBack(null, "back");
        FormShowParameter base = FormShowParameterUtil.getShowParamter("bd_address", false, ShowType.Modal);
        // The boolean argument of getShowParamter ends up as isShowTitle.
        assertEquals("bd_address Modal false", base.getFormId() + " " + base.getOpenStyle().getShowType() + " " + base.isShowTitle());
        BillShowParameter bill = FormShowParameterUtil.createFormShowParameter("bd_customer", 7L, "C", ShowType.Modal, OperationStatus.EDIT);
        assertEquals("7 C EDIT", bill.getPkId() + " " + bill.getCaption() + " " + bill.getStatus());
        ListShowParameter list = FormShowParameterUtil.getListShowParameter("bd_customer", "bos_list", ShowType.Modal, "tab");
        assertEquals("bd_customer bos_list tab", list.getBillFormId() + " " + list.getFormId() + " " + list.getOpenStyle().getTargetKey());
        ListShowParameter f7 = FormShowParameterUtil.getListShowParameterCcb("bd_customer", "bos_listf7", ShowType.Modal, "tab", back);
        // getListShowParameterCcb gives a lookup list that is single-select and 960px wide, and it
        // keeps the very callback instance passed in.
        assertEquals("true false 960px", f7.isLookUp() + " " + f7.isMultiSelect() + " " + f7.getOpenStyle().getInlineStyleCss().getWidth());
        assertSame(back, f7.getCloseCallBack());

        FormShowParameter form = FormShowParameterUtil.getDynamicForm("bd_batchupd", Map.of("ids", "1"), back, ShowType.Modal, "T");
        // "T" becomes the caption, and the map's "ids" entry reads back as a custom param.
        assertEquals("T 1", form.getCaption() + " " + form.getCustomParam("ids"));
        assertSame(back, form.getCloseCallBack());
        FormShowParameter result = FormShowParameterUtil.getOperResultForm("bos_operationresult", null, null, ShowType.Modal);
        // With null params and a null callback, getOperResultForm gives empty custom params, no
        // callback and no title.
        assertTrue(result.getCustomParams().isEmpty() && result.getCloseCallBack() == null && !result.isShowTitle());
        SelectParams params = new SelectParams();
        params.setJsonTree("[]");
        // readyColsTreePage passes the SelectParams JSON tree on under the custom param
        // p_jsontree.
        assertEquals("[]", FormShowParameterUtil.readyColsTreePage("bd_tree", ShowType.Modal, params, back).getCustomParam("p_jsontree"));
    }
}
