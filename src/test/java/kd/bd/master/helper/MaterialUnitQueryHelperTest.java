package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** J26: material unit rows filled into exported materials. */
class MaterialUnitQueryHelperTest extends StandInTestBase {

    @Test
    void exportedMaterialsGetTheirOwnUnitRows() {
        DynamicObject kg = save("bd_measureunits", "number", "kg", "name", "千克");
        DynamicObject g = save("bd_measureunits", "number", "g", "name", "克");
        DynamicObject withUnits = save("bd_material", "number", "M1", "baseunit", kg);
        DynamicObject without = save("bd_material", "number", "M2", "baseunit", kg);
        save("bd_multimeasureunit", "materialid", withUnits, "measureunitid", kg, "converttype", "1", "numerator", 1, "denominator", 1);
        save("bd_multimeasureunit", "materialid", withUnits, "measureunitid", g, "converttype", "1", "numerator", 1, "denominator", 1000);
        MainEntityType materialType = EntityMetadataCache.getDataEntityType("bd_material");
        DynamicObjectType unitType = materialType.getAllEntities().get("entryentity");
        DynamicObject[] exported = BusinessDataServiceHelper.load(new Object[]{withUnits.getPkValue(), without.getPkValue()}, materialType);

        MaterialUnitQueryHelper helper = new MaterialUnitQueryHelper();
        helper.getMaterialUnit("bd_material", exported, materialType, unitType,
                new HashSet<>(Arrays.asList((Long) withUnits.getPkValue(), (Long) without.getPkValue())));
        for (DynamicObject material : exported) {
            helper.setExportMaterialUnit(materialType, unitType, material);
        }
        DynamicObjectCollection rows = exported[0].getDynamicObjectCollection("entryentity");
        assertEquals(2, rows.size());
        assertEquals(new HashSet<>(Arrays.asList("kg", "g")), new HashSet<>(Arrays.asList(
                rows.get(0).getDynamicObject("measureunitid").getString("number"),
                rows.get(1).getDynamicObject("measureunitid").getString("number"))));
        for (DynamicObject row : rows) {
            boolean gram = "g".equals(row.getDynamicObject("measureunitid").getString("number"));
            assertEquals(gram ? 1000 : 1, row.getBigDecimal("denominator").intValue());
        }
        assertTrue(exported[1].getDynamicObjectCollection("entryentity").isEmpty());
    }
}
