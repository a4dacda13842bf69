/*
 * Normalizes a customer record in place: each of three partner fields defaults to this customer
 * when the record's bizfunction string includes that role's code, and is cleared when the linked
 * customer lacks the role; a missing status is filled from the cached normal status.
 */
package kd.bd.master.helper;

import kd.bd.master.consts.CustomerStatusConst;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * <p>客户模块Service层辅助类</p>
 */
public class CustomerServiceHelper {
    /**
     * 设置客户的必填字段
     * 开票客户，收货客户，付款客户默认为当前客户
     */
    public static void setCustomerRequiredFields(DynamicObject obj, String customerPk) {
        // Codes are matched by substring, so a bizfunction of "2,3" fills both the invoice and
        // payment links; the _id suffix assigns only the reference key, customerPk.
        if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("2") && obj.getDynamicObject("invoicecustomerid") == null) {
            obj.set("invoicecustomerid" + "_id", customerPk);
        }else if (obj.getDynamicObject("invoicecustomerid") != null && !obj.getDynamicObject("invoicecustomerid").getString("bizfunction").contains("2")) {
            obj.set("invoicecustomerid",null);
        }
        if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("4") && obj.getDynamicObject("delivercustomerid") == null) {
            obj.set("delivercustomerid" + "_id", customerPk);
        }else if (obj.getDynamicObject("delivercustomerid") != null && !obj.getDynamicObject("delivercustomerid").getString("bizfunction").contains("4")) {
            obj.set("delivercustomerid",null);
        }
        if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("3") && obj.getDynamicObject("paymentcustomerid") == null) {
            obj.set("paymentcustomerid" + "_id", customerPk);
        }else if (obj.getDynamicObject("paymentcustomerid") != null && !obj.getDynamicObject("paymentcustomerid").getString("bizfunction").contains("3")) {
            obj.set("paymentcustomerid",null);
        }
        // 客户状态为空时默认使用正常状态
        if (obj.getDynamicObject("customerstatus") == null) {
            DynamicObject defaultCusSatus = BusinessDataServiceHelper
                    .loadSingleFromCache(CustomerStatusConst.CUSTOMERSTATUS_NORMAL, "bd_customerstatus");
            obj.set("customerstatus",defaultCusSatus);
        }
    }

}
