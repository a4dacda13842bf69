/*
 * Builds preconfigured show-parameter objects for opening base-data forms, bills, lists, lookup
 * lists and dynamic forms. Nothing is shown here: each method only fills and returns a new
 * parameter object for the caller. The methods share no state and can be called in any order.
 */
package kd.bd.master.util;

import java.util.Map;

import kd.bd.master.inf.SelectParams;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;

public class FormShowParameterUtil {
    public static BaseShowParameter getShowParamter(String entity, boolean showTitle, ShowType showType) {
        BaseShowParameter fsp = new BaseShowParameter();
        //设置单据标识
        fsp.setFormId(entity);
        //显示标题
        fsp.setShowTitle(showTitle);
        //设置打开方式
        fsp.getOpenStyle().setShowType(showType);
        //返回
        return fsp;
    }


    /**
     * Opens one bill record: pk selects the record and operationStatus sets the mode it opens in,
     * such as viewing or editing.
     */
    public static BillShowParameter createFormShowParameter(String entityId, Object pk, String caption, ShowType type, OperationStatus operationStatus) {
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId(entityId);
        formShowParameter.getOpenStyle().setShowType(type);
        formShowParameter.setCaption(caption);
        formShowParameter.setPkId(pk);
        formShowParameter.setStatus(operationStatus);
        return formShowParameter;
    }

    /**
     * billFormId selects the bill whose list is shown and formId the list form; the target key is
     * set on the open style together with the show type.
     */
    public static ListShowParameter getListShowParameter(String billFormId, String formId, ShowType type, String targetKey) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId(billFormId);
        lsp.setFormId(formId);
        lsp.getOpenStyle().setShowType(type);
        lsp.getOpenStyle().setTargetKey(targetKey);
        return lsp;
    }

    /**
     * Lookup variant with a fixed inline size of 960 by 580 pixels, single selection, no title,
     * the rights flag on and F7 style 0; the callback is attached only when one is given.
     */
    public static ListShowParameter getListShowParameterCcb(String billFormId, String formId, ShowType type, String targetKey,CloseCallBack closeCallBack) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId(billFormId);
        lsp.setFormId(formId);
        lsp.setLookUp(true);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        lsp.getOpenStyle().setInlineStyleCss(css);
        lsp.getOpenStyle().setShowType(type);
        lsp.getOpenStyle().setTargetKey(targetKey);
        if(closeCallBack!=null){
            lsp.setCloseCallBack(closeCallBack);
        }
        lsp.setMultiSelect(false);
        lsp.setShowTitle(false);
        lsp.setHasRight(true);
        lsp.setF7Style(0);
        return lsp;
    }
    /**
     * Unlike getOperResultForm, this method sets a caption and keeps the title; null params or a
     * null callback are simply left unset.
     */
    public static FormShowParameter getDynamicForm(String formId, Map<String,Object> params, CloseCallBack closeCallBack, ShowType showType,String caption) {
        FormShowParameter fsp = new FormShowParameter();
        //指定窗口形式打开查询页面
        fsp.getOpenStyle().setShowType(showType);
        fsp.setFormId(formId);
        fsp.setCaption(caption);
        // 设置传递的参数
        if(params!=null) {
            fsp.setCustomParams(params);
        }
        //最终返回给父页面的回调
        if(closeCallBack!=null) {
            fsp.setCloseCallBack(closeCallBack);
        }
        return fsp;
    }
    /**
     * Same as getDynamicForm, except that the title is hidden and no caption is set.
     */
    public static FormShowParameter getOperResultForm(String formId, Map<String,Object> params, CloseCallBack closeCallBack, ShowType showType) {
        FormShowParameter fsp = new FormShowParameter();
        //指定窗口形式打开查询页面
        fsp.getOpenStyle().setShowType(showType);
        //创建打开的页面的标识
        fsp.setFormId(formId);
        //隐藏标题
        fsp.setShowTitle(false);
        // 设置传递的参数
        if(params!=null) {
            fsp.setCustomParams(params);
        }
        //最终返回给父页面的回调
        if(closeCallBack!=null) {
            fsp.setCloseCallBack(closeCallBack);
        }
        return fsp;
    }

    public static FormShowParameter readyColsTreePage(String formId, ShowType showType, SelectParams params, CloseCallBack callBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // params must not be null, and its map is copied into the existing custom params; the
        // callback is set even when it is null, unlike in the other methods.
        showParameter.getCustomParams().putAll(params.toMap());
        showParameter.setCloseCallBack(callBack);
        showParameter.getOpenStyle().setShowType(showType);
        return showParameter;
    }
}
