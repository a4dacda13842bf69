package kd.bd.master.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bd.master.inf.SelectParams;
import kd.bos.base.BaseShowParameter;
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
        CloseCallBack callBack = new CloseCallBack(null, "back");
        BaseShowParameter base = FormShowParameterUtil.getShowParamter("bd_address", true, ShowType.Modal);
        assertEquals("bd_address|Modal|true", base.getFormId() + "|" + base.getOpenStyle().getShowType() + "|" + base.isShowTitle());

        BillShowParameter bill = FormShowParameterUtil.createFormShowParameter("bd_customer", 7L, "客户", ShowType.Modal, OperationStatus.EDIT);
        assertEquals("bd_customer|7|客户|EDIT", bill.getFormId() + "|" + bill.getPkId() + "|" + bill.getCaption() + "|" + bill.getStatus());

        ListShowParameter list = FormShowParameterUtil.getListShowParameter("bd_customer", "bos_list", ShowType.Modal, "tab");
        assertEquals("bd_customer|bos_list|tab", list.getBillFormId() + "|" + list.getFormId() + "|" + list.getOpenStyle().getTargetKey());

        ListShowParameter lookUp = FormShowParameterUtil.getListShowParameterCcb("bd_customer", "bos_listf7", ShowType.Modal, "tab", callBack);
        assertTrue(lookUp.isLookUp() && lookUp.isHasRight());
        assertFalse(lookUp.isMultiSelect() || lookUp.isShowTitle());
        assertEquals("960px|580px", lookUp.getOpenStyle().getInlineStyleCss().getWidth() + "|" + lookUp.getOpenStyle().getInlineStyleCss().getHeight());
        assertEquals(callBack, lookUp.getCloseCallBack());

        FormShowParameter dynamic = FormShowParameterUtil.getDynamicForm("bd_batchupd", Map.of("ids", "1,2"), callBack, ShowType.Modal, "批量修改");
        assertEquals("bd_batchupd|批量修改|1,2", dynamic.getFormId() + "|" + dynamic.getCaption() + "|" + dynamic.getCustomParam("ids"));
        assertEquals(callBack, dynamic.getCloseCallBack());
        FormShowParameter noParams = FormShowParameterUtil.getDynamicForm("bd_batchupd", null, null, ShowType.Modal, null);
        assertTrue(noParams.getCustomParams().isEmpty());
        assertNull(noParams.getCloseCallBack());

        FormShowParameter result = FormShowParameterUtil.getOperResultForm("bos_operationresult", Map.of("errorMsg", "x"), null, ShowType.Modal);
        assertEquals("x", result.getCustomParam("errorMsg"));
        assertFalse(result.isShowTitle());

        SelectParams params = new SelectParams();
        params.setJsonTree("[]");
        FormShowParameter tree = FormShowParameterUtil.readyColsTreePage("bd_colstree", ShowType.Modal, params, callBack);
        assertEquals("[]|false", tree.getCustomParam("p_jsontree") + "|" + tree.getCustomParam("p_ismulti"));
        assertEquals(callBack, tree.getCloseCallBack());
    }
}
