/*
 * Collects data for a material unit export in two maps that start empty. The getters return the
 * live maps, so callers fill them in place.
 */
package kd.bd.master.vo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description：物料计量单位引出数据整合
 *
 */
public class MaterialUnitExportVo {

    //物料的多计量单位，按物料存放
    private Map<Object, List<DynamicObject>> materialUnitDetail = new HashMap<>();
    //计量单位数据
    private Map<Object, DynamicObject> materialUnit = new HashMap<>();

    public Map<Object, List<DynamicObject>> getMaterialUnitDetail() {
        return materialUnitDetail;
    }

    public Map<Object, DynamicObject> getMaterialUnit() {
        return materialUnit;
    }
}
