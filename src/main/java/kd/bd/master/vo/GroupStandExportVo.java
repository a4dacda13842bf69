/*
 * Bundles three maps keyed by Object: group detail rows collected per classification,
 * classification objects, and group objects. The three-argument constructor stores the given maps
 * as they are, including null, while the no-argument one starts with empty maps.
 */
package kd.bd.master.vo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description：分组分类数据整合
 *
 */
public class GroupStandExportVo {

    //分组明细数据，按分类存放
    private Map<Object, List<DynamicObject>> groupDetailMap;
    //分类数据
    private Map<Object, DynamicObject> standardMap;
    //分组数据
    private Map<Object, DynamicObject> groupMap;

    public Map<Object, List<DynamicObject>> getGroupDetailMap() {
        return groupDetailMap;
    }

    public void setGroupDetailMap(Map<Object, List<DynamicObject>> groupDetailMap) {
        this.groupDetailMap = groupDetailMap;
    }

    public Map<Object, DynamicObject> getStandardMap() {
        return standardMap;
    }

    public void setStandardMap(Map<Object, DynamicObject> standardMap) {
        this.standardMap = standardMap;
    }

    public Map<Object, DynamicObject> getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map<Object, DynamicObject> groupMap) {
        this.groupMap = groupMap;
    }

    /**
     * Starting with empty HashMaps lets callers put into the getters' results at once; left unset,
     * the getters would return null and the first put would throw a NullPointerException.
     */
    public GroupStandExportVo() {
        this.groupDetailMap = new HashMap<>();
        this.standardMap = new HashMap<>();
        this.groupMap = new HashMap<>();
    }

    public GroupStandExportVo(Map<Object, List<DynamicObject>> groupDetailMap, Map<Object, DynamicObject> standardMap, Map<Object, DynamicObject> groupMap) {
        this.groupDetailMap = groupDetailMap;
        this.standardMap = standardMap;
        this.groupMap = groupMap;
    }
}
