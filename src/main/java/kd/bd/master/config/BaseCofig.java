/*
 * Returns a fixed set of attribute keys as the excluded attributes, overriding
 * getExcludeAttributes from DefaultConfig.
 */
package kd.bd.master.config;

import java.util.Arrays;
import java.util.List;

/**
 * @description: 基础资料配置类
 */
public class BaseCofig extends DefaultConfig {

    /**
     * Static, so one array backs the result of every call on every instance.
     */
    private static final String[] arr = new String[]{
        "number", "name", "status", "creator", "modifier", "enable", "createtime", "modifytime", "org", "createorg",
        "ctrlstrategy", "disabler", "disabledate", "baseunit", "approverid", "approvedate", "completetag",
        "simplepinyin", "group", "modelnum", "oldnumber", "materialtype", "materialform", "lifetime", "shelflife",
        "alertleadtime", "isuseauxpty", "serialunit", "serialmu", "lotsatinfoscheme", "sersatinfoscheme",
        "isdisposable", "isoutputrequest", "enablepur", "enablesale", "enableinv", "enableproduct", "enableasset",
        "enableoutsource", "enabletrustee", "enableconsign", "enablevmi", "enableinspect"
    };

    @Override
    public List<String> getExcludeAttributes() {
        // Arrays.asList wraps the array without copying, so add or remove throws
        // UnsupportedOperationException, and set writes into the shared array.
        return Arrays.asList(arr);
    }
}
