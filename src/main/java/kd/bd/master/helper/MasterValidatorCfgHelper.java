/*
 * Decides whether a validation point is on for an operation of a business type by reading the
 * cached bd_validatorcfg record for that type and scanning its entry rows; anything not configured
 * counts as enabled.
 */
package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MasterValidatorCfgHelper {


    /**
     * 获取当前业务单设置是否开启
     *
     * @param type     业务单类型
     * @param identity 业务单校验点类型
     * @param op       操作
     * @return 开启返回True，关闭返回False
     */
    public static boolean getValidatorResult(String type, String identity, String op) {
        boolean result = true;
        DynamicObject dynamicObject = getMasterValidatorcfg(type);

        // A missing config record, or one with no entry rows, keeps the check on.
        if (dynamicObject == null || (dynamicObject != null && (null == dynamicObject.getDynamicObjectCollection("entryentity") || 0 == dynamicObject.getDynamicObjectCollection("entryentity").size()))) {
            return true;
        }
        for (DynamicObject dyn : dynamicObject.getDynamicObjectCollection("entryentity")) {
            // The first row matching both identify and op decides; e.g. a row A/save with isenable
            // false gives false for (A, save) but true for (A, delete).
            if (identity.equals(dyn.getString("identify")) && op.equals(dyn.getString("op"))) {
                result = dyn.getBoolean("isenable");
                break;
            }
        }
        return result;
    }

    /**
     * 获取基础数据校验配置表数据
     *
     * @param type 单据类型
     * @return bd_validatorcfg
     */
    private static DynamicObject getMasterValidatorcfg(String type) {
        QFilter qf1 = new QFilter("validatebill", "=", type);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bd_validatorcfg",
                new QFilter[]{qf1});
        return dynamicObject;
    }
}
