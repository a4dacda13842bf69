/*
 * Maps an operation id to a localized operation label, loading the text through ResManager under a
 * resource key in the bd-master-business project.
 */
package kd.bd.master.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 操作工具类
 *
 */
public class OperteUtils {

    /**
     * <p>根据操作id获取国际化的操作名
     *
     * @param operate 操作id
     * @return 操作名，未识别的操作返回null
     */
    public static String getOperteName(String operate) {
        // Stays null unless one of the five fixed ids matches; because each equals call is made on
        // the constant, a null operate falls through to null instead of throwing.
        String operteName = null;
        if ("47156aff000000ac".equals(operate)) {
            operteName = ResManager.loadKDString("新增", "OperteUtils_0", "bd-master-business");
        } else if ("4715a0df000000ac".equals(operate)) {
            operteName = ResManager.loadKDString("修改", "OperteUtils_1", "bd-master-business");
        } else if ("4715e1f1000000ac".equals(operate)) {
            operteName = ResManager.loadKDString("删除", "OperteUtils_2", "bd-master-business");
        } else if ("804f6478000000ac".equals(operate)) {
            operteName = ResManager.loadKDString("提交", "OperteUtils_3", "bd-master-business");
        } else if ("47162f66000000ac".equals(operate)) {
            operteName = ResManager.loadKDString("审核", "OperteUtils_4", "bd-master-business");
        }
        return operteName;
    }
}
