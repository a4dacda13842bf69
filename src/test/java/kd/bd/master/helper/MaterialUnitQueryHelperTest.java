/*
 * Checks that MaterialUnitQueryHelper fills the unit entry of exported materials from stored
 * multi-unit records. getMaterialUnit is called once with all exported materials and their ids,
 * then setExportMaterialUnit is called for each material, and each material is expected to receive
 * only its own rows.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** J26: material unit rows filled into exported materials. */
class MaterialUnitQueryHelperTest extends StandInTestBase {

    @Test
    void exportedMaterialsGetTheirOwnUnitRows() {
        DynamicObject kg = save("bd_measureunits", "number", "kg");
        DynamicObject g = save("bd_measureunits", "number", "g");
        DynamicObject withUnits = save("bd_material", "number", "M1", "baseunit", kg);
        DynamicObject without = save("bd_material", "number", "M2", "baseunit", kg);
        // M1 gets kg with denominator 1 and g with denominator 1000; M2 gets no unit records.
        save("bd_multimeasureunit", "materialid", withUnits, "measureunitid", kg, "denominator", 1);
        save("bd_multimeasureunit", "materialid", withUnits, "measureunitid", g, "denominator", 1000);
        MainEntityType materialType = EntityMetadataCache.getDataEntityType("bd_material");
        // The unit entry's type is taken from the material's metadata and passed along with the
        // material type to both helper calls.
        DynamicObjectType unitType = materialType.getAllEntities().get("entryentity");
        Object[] ids = {withUnits.getPkValue(), without.getPkValue()};
        DynamicObject[] exported = BusinessDataServiceHelper.load(ids, materialType);

        MaterialUnitQueryHelper helper = new MaterialUnitQueryHelper();
        helper.getMaterialUnit("bd_material", exported, materialType, unitType, Set.of((Long) ids[0], (Long) ids[1]));
        for (DynamicObject material : exported) {
            helper.setExportMaterialUnit(materialType, unitType, material);
        }
        Set<String> rows = new HashSet<>();
        // Rows are compared as a set of number/denominator pairs, so their order does not matter;
        // M2's entry must stay empty.
        for (DynamicObject row : exported[0].getDynamicObjectCollection("entryentity")) {
            rows.add(row.getDynamicObject("measureunitid").getString("number") + "/" + row.getBigDecimal("denominator").intValue());
        }
        assertEquals(Set.of("kg/1", "g/1000"), rows);
        assertEquals(0, exported[1].getDynamicObjectCollection("entryentity").size());
    }
}
