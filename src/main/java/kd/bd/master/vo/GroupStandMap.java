/*
 * Holds two static lookup tables keyed by the form ids bd_supplier, bd_customer and bd_material,
 * both filled once when the class loads. One maps each form id to a GroupStandVo carrying the
 * group detail and classification form ids plus a numeric flag; the other maps it to a GroupVo
 * carrying the group detail, group and classification form ids.
 */
package kd.bd.master.vo;

import java.util.HashMap;
import java.util.Map;

public class GroupStandMap {

    // 分组分类：单据映射关系
    private final static Map<String, GroupStandVo> groupStandMap = new HashMap<>(3);

    // 分组单据映射
    private final static Map<String, GroupVo> groupMap;

    static {
        // 供应商
        groupStandMap.put("bd_supplier",
                new GroupStandVo("bd_supplier",
                        "supplier",
                        "bd_suppliergroupdetail",
                        "bd_suppliergroupstandard",
                        716529547008326656L));

        // 客户
        groupStandMap.put("bd_customer",
                new GroupStandVo("bd_customer",
                        "customer",
                        "bd_customergroupdetail",
                        "bd_customergroupstandard",
                        712984405228187648L));

        // 物料
        groupStandMap.put("bd_material",
                new GroupStandVo("bd_material",
                        "material",
                        "bd_materialgroupdetail",
                        "bd_materialgroupstandard",
                        730148448254487552L));


        // 分组单据映射
        groupMap = new HashMap<>(3);

        // 供应商
        groupMap.put("bd_supplier",
                new GroupVo("bd_suppliergroupdetail",
                        "bd_suppliergroup",
                        "bd_suppliergroupstandard"));

        // 客户
        groupMap.put("bd_customer",
                new GroupVo("bd_customergroupdetail",
                        "bd_customergroup",
                        "bd_customergroupstandard"));

        // 物料
        groupMap.put("bd_material",
                new GroupVo("bd_materialgroupdetail",
                        "bd_materialgroup",
                        "bd_materialgroupstandard"));


    }

    /**
     * Returns the shared HashMap itself, so a put or remove by any caller changes the mapping for
     * every later user; a form id outside the three keys gets null from get.
     */
    public static Map<String, GroupStandVo> getGroupstandmap() {
        return groupStandMap;
    }

    /**
     * Uses the same three keys as the other table, so one form id can look up both.
     */
    public static Map<String, GroupVo> getGroupmap() {
        return groupMap;
    }
}
