package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** J18: group-standard rows of exported customers. */
class GroupStandardExportTest extends StandInTestBase {

    private static List<String> rows(DynamicObject customer) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : customer.getDynamicObjectCollection("entry_groupstandard")) {
            rows.add(row.getDynamicObject("standardid").getString("name") + "=" + row.getDynamicObject("groupid").getString("name"));
        }
        return rows;
    }

    @Test
    void eachExportedRecordGetsItsOwnRows() {
        DynamicObject basic = save("bd_customergroupstandard", "name", "基本分类");
        DynamicObject region = save("bd_customergroupstandard", "name", "地区");
        DynamicObject wholesale = save("bd_customergroup", "name", "批发", "standard", basic);
        DynamicObject south = save("bd_customergroup", "name", "华南", "standard", region);
        DynamicObject c1 = save("bd_customer", "number", "C1");
        DynamicObject c2 = save("bd_customer", "number", "C2");
        DynamicObject c3 = save("bd_customer", "number", "C3");
        save("bd_customergroupdetail", "customer", c1, "standard", basic, "group", wholesale);
        save("bd_customergroupdetail", "customer", c1, "standard", region, "group", south);
        save("bd_customergroupdetail", "customer", c2, "standard", basic, "group", wholesale);

        DynamicObject[] exported = BusinessDataServiceHelper.load("bd_customer", "number,entry_groupstandard",
                new QFilter[]{new QFilter("number", "in", List.of("C1", "C2", "C3"))});
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("bd_customer");
        DynamicObjectType rowType = exported[0].getDynamicObjectCollection("entry_groupstandard").getDynamicObjectType();
        GroupstandardQueryHelper helper = new GroupstandardQueryHelper();
        helper.getGroupStand("bd_customer", exported, type, rowType,
                Set.of((Long) c1.getPkValue(), (Long) c2.getPkValue(), (Long) c3.getPkValue()));
        for (DynamicObject data : exported) {
            helper.setExportGroupStand(type, data);
        }
        assertEquals(Set.of("基本分类=批发", "地区=华南"), Set.copyOf(rows(exported[0])));
        assertEquals(List.of("基本分类=批发"), rows(exported[1]));
        assertEquals(List.of(), rows(exported[2]));
    }
}
