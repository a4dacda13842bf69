/*
 * Provides shared helpers for master-data forms. They turn the bank, contact and taxpayer entries
 * on or off, read a primary key from either an entity or a raw Long, and turn a business exception
 * into a validation error. The methods keep no state and work only on their arguments.
 */
package kd.bd.master.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;

/**
 * 主数据公用的方法
 *
 */
public class MasterDataUtil {
    /**
     * 按controlOption控制银行分录、联系人分录、纳税人信息分录等的可用性
     *
     * @param model
     * @param view
     * @param bankEntryGrid
     * @param linkmanEntryGrid
     * @param controlOption
     */
    public static void controlEnable(IDataModel model, IFormView view, EntryGrid bankEntryGrid, EntryGrid linkmanEntryGrid, Boolean controlOption) {//启用禁用按钮时控制
        //联系人分录
        view.setEnable(controlOption, "newentry_linkman");
        view.setEnable(controlOption, "deleteentry_linkman");

        //银行分录
        view.setEnable(controlOption, "newentry_bank");
        view.setEnable(controlOption, "deleteentry_bank");

        // Field enabling is set per row, so each FieldEdit of the grid is set for every existing
        // row index. With no rows, only the toolbar buttons change and bankEntryGrid is not
        // touched.
        DynamicObjectCollection banks = model.getEntryEntity("entry_bank");
        if (banks != null && banks.size() > 0) {//控制新增的，非本身的字段
            for (int i = 0; i < banks.size(); i++) {
                for (FieldEdit fieldEdit : bankEntryGrid.getFieldEdits()) {
                    fieldEdit.setEnable(fieldEdit.getFieldKey(), controlOption, i);
                }
            }
        }
        DynamicObjectCollection linkman = model.getEntryEntity("entry_linkman");
        if (linkman != null && linkman.size() > 0) {//控制新增的，非本身的字段
            for (int i = 0; i < linkman.size(); i++) {
                for (FieldEdit fieldEdit : linkmanEntryGrid.getFieldEdits()) {
                    fieldEdit.setEnable(fieldEdit.getFieldKey(), controlOption, i);
                }
            }
        }

        //纳税人 分录
        view.setEnable(controlOption, new String[]{"newentry_tax", "deleteentry_tax", "taxregistplace", "taxno"});
        DynamicObjectCollection taxEntry = model.getEntryEntity("entry_tax");
        // Unlike the bank and contact grids, the tax grid is looked up from the view rather than
        // passed in. It is used only when the tax entry has rows.
        EntryGrid taxEntryGrid = (EntryGrid) view.getControl("entry_tax");
        if (taxEntry != null && !taxEntry.isEmpty()) {
            for (int i = 0; i < taxEntry.size(); i++) {
                for (FieldEdit fieldEdit : taxEntryGrid.getFieldEdits()) {
                    fieldEdit.setEnable(fieldEdit.getFieldKey(), controlOption, i);
                }
            }
        }
    }

    /**
     * 获取实体主键ID
     *
     * @param object
     * @return 实体主键ID
     */
    public static Long getDataPkByType(Object object) {
        // Returns 0 for null or for any type other than DynamicObject or Long. The cast assumes
        // the entity's primary key is a Long.
        Long dataId=0L;
        if(object instanceof DynamicObject) {
            DynamicObject dynamicObject=(DynamicObject) object;
            dataId = (Long) dynamicObject.getPkValue();
        }else if(object instanceof Long){
            dataId = (Long) object;
        }
        return dataId;
    }

    /**
     * 构建错误信息
     * @param obj
     * @param exp
     * @param errorInfo
     * @return
     */
    public static ValidationErrorInfo buildErrMessage(DynamicObject obj, KDBizException exp, String errorInfo) {
        // Reports the error against the object's primary key at data index 0 and row index 0, with
        // Error level. The error code comes from the exception, and errorInfo and the exception
        // message fill the two text arguments.
        Object  pkId= obj.getPkValue();
        int dataIndex = 0;
        int rowIndex =0;
        ErrorLevel errorLevel=ErrorLevel.Error;
        String msg=exp.getMessage();
        ValidationErrorInfo info =new ValidationErrorInfo("",pkId,dataIndex,rowIndex,exp.getErrorCode().getCode(),errorInfo,msg,errorLevel);
        return info;
    }
}
