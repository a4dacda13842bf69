/*
 * Loads unit-conversion rows and their measurement units for a set of materials, then copies them
 * into each material's entryentity collection for export. getMaterialUnit must run first on the
 * same instance. It fills two maps reached through the instance's MaterialUnitExportVo: material
 * id to bd_multimeasureunit rows, and unit id to bd_measureunits row. setExportMaterialUnit reads
 * both maps. Neither method does anything unless the material type declares an entryentity
 * property.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bd.master.vo.MaterialUnitExportVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MaterialUnitQueryHelper {
  /**
   * Fields read from bd_multimeasureunit; materialid groups the rows per material and
   * measureunitid.id is the key for looking up the loaded unit.
   */
  private static final String MATERIAL_SELECTS = "id,measureunitid.id,denominator,numerator,"
      + "converttype,appscen,precision,materialid";
  /**
   * Only id, name and number of each measurement unit are loaded, so the unit objects attached to
   * export rows carry just these fields.
   */
  private static final String QUERY_SELECTFIELDS = "id,name,number";
  private MaterialUnitExportVo materialUnitExportVo = new MaterialUnitExportVo();
  
  /**
   * 获取物料的换算率
   * @param type
   * @param queryValues
   * @param materialType
   * @param measureunitType
   */
  public void getMaterialUnit(String type,DynamicObject[] queryValues,DynamicObjectType materialType,
      DynamicObjectType measureunitType,Set<Long> ids) {
    //如果要导出多组织级别的计量单位，变量定义
    Map<Object, List<DynamicObject>> materialUnitDetail = materialUnitExportVo
        .getMaterialUnitDetail();
    Map<Object, DynamicObject> materialUnit = materialUnitExportVo.getMaterialUnit();
    // Restricts the load to conversion rows whose materialid is in the given ids.
    QFilter[] filters = new QFilter[] { new QFilter("materialid", "in", ids) };
    //判断billtype是否有entryentity分录，有就证明发布了多组织
    if (materialType.getProperty("entryentity") != null) {
      Set<Object> unitIds = new HashSet<>();
      List<DynamicObject> unitDetail = null;
      Map<Object, DynamicObject> multimeasureunits = BusinessDataServiceHelper
          .loadFromCache("bd_multimeasureunit", MATERIAL_SELECTS, filters);
      for (Iterator<Entry<Object, DynamicObject>> iterator = multimeasureunits.entrySet().iterator(); iterator
          .hasNext();) {
        DynamicObject multimeasureunit = iterator.next().getValue();
        Object materialId = multimeasureunit.getDynamicObject("materialid").getPkValue();
        // Rows accumulate per material id: a second call with overlapping ids appends the same
        // rows to the existing list again.
        unitDetail = materialUnitDetail.get(materialId);
        if (unitDetail == null) {
          unitDetail = new ArrayList<DynamicObject>();
        }
        unitDetail.add(multimeasureunit);
        materialUnitDetail.put(materialId, unitDetail);
        // A unit id is queued only when the export type has a measureunitid property and the unit
        // is not already in the map; the set keeps each id once, so five rows sharing one unit add
        // one id.
        if (measureunitType.getProperty("measureunitid") != null
            && !materialUnit.containsKey(multimeasureunit.get("measureunitid.id"))) {
          unitIds.add(multimeasureunit.get("measureunitid.id"));
        }
      }
      // Skips the second query when no new unit id was collected.
      if (!unitIds.isEmpty()) {
        Map<Object, DynamicObject> units = BusinessDataServiceHelper.loadFromCache("bd_measureunits",
            QUERY_SELECTFIELDS, new QFilter[] { new QFilter("id", "in", unitIds) });
        materialUnit.putAll(units);
      }
    }
  }
  
  /**
   * 处理多组织数据
   * @param materialType
   * @param measureunitType
   * @param material
   */
  public void setExportMaterialUnit(DynamicObjectType materialType, DynamicObjectType measureunitType,
      DynamicObject material) {
    DynamicObject measureunit = null;
    if (materialType.getProperty("entryentity") != null) {
      Object materialId = material.getPkValue();

      //获得计量单位区域列表
      Map<Object, List<DynamicObject>> materialUnitDetail = materialUnitExportVo
          .getMaterialUnitDetail();
      Map<Object, DynamicObject> materialUnit = materialUnitExportVo.getMaterialUnit();

      // A material with no collected rows gets nothing added to its collection.
      List<DynamicObject> unitDetail = materialUnitDetail.get(materialId);
      //获得当前billtype的entryentity分录
      DynamicObjectCollection measureunitCollections = material.getDynamicObjectCollection("entryentity");
      //添加当前物料计量单位区域特有的属性
      if (unitDetail != null && unitDetail.size() > 0) {
        for (Iterator<DynamicObject> iterator = unitDetail.iterator(); iterator.hasNext();) {
          DynamicObject data = iterator.next();
          // One new export row per conversion row; each field is copied only if the export type
          // declares it, so a type lacking a property just skips that field.
          measureunit = new DynamicObject(measureunitType);
          // Null when this unit id is not in the unit map.
          DynamicObject unit = materialUnit.get(data.get("measureunitid.id"));
          if (measureunitType.getProperty("id") != null) {
            measureunit.set("id", data.get("id"));
          }
          if (measureunitType.getProperty("measureunitid") != null) {
            measureunit.set("measureunitid", unit);
          }
          if (measureunitType.getProperty("denominator") != null) {
            measureunit.set("denominator", data.get("denominator"));
          }
          if (measureunitType.getProperty("numerator") != null) {
            measureunit.set("numerator", data.get("numerator"));
          }
          if (measureunitType.getProperty("desmuid") != null) {
            // The target unit of every row is the material's own base unit, not a value taken from
            // the conversion row.
            measureunit.set("desmuid", material.getDynamicObject("baseunit"));
          }

          if (measureunitType.getProperty("converttype") != null) {
            measureunit.set("converttype", data.get("converttype"));
          }

          if (measureunitType.getProperty("appscen") != null) {
            measureunit.set("appscen", data.get("appscen"));
          }

          // Rows are appended, not merged, so calling this twice for the same material adds them
          // twice.
          measureunitCollections.add(measureunit);
        }

      }
    }
  }
}
