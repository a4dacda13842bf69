package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** J17: group details of saved customers, as the save and submit operations collect them. */
class GroupDetailSaveTest extends StandInTestBase {

    private static final long BASIC = 712984405228187648L;

    private static List<String> details(List<DynamicObject> details) {
        List<String> out = new ArrayList<>();
        for (DynamicObject d : details) {
            out.add(d.getDynamicObject("customer").getString("number") + ":" + d.getDynamicObject("group").getString("name")
                    + "@" + d.getDynamicObject("createorg").getString("number"));
        }
        return out;
    }

    @Test
    void detailRowsToSaveAndIdsToDeletePerRecord() {
        DynamicObject org = save("bos_org", "number", "100");
        DynamicObject sub = save("bos_org", "number", "110");
        DynamicObject basic = save("bd_customergroupstandard", "id", BASIC, "name", "基本分类", "createorg", org);
        DynamicObject region = save("bd_customergroupstandard", "name", "地区", "createorg", org);
        save("bd_customergroup", "id", 1L, "name", "默认", "standard", basic, "createorg", org);
        DynamicObject wholesale = save("bd_customergroup", "name", "批发", "standard", basic, "createorg", org);
        DynamicObject retail = save("bd_customergroup", "name", "零售", "standard", basic, "createorg", sub);
        DynamicObject south = save("bd_customergroup", "name", "华南", "standard", region, "createorg", org);

        DynamicObject stored = save("bd_customer", "number", "C1", "createorg", org, "group", wholesale);
        DynamicObject oldBasic = save("bd_customergroupdetail", "customer", stored, "standard", basic, "group", wholesale, "createorg", org);
        save("bd_customergroupdetail", "customer", stored, "standard", region, "group", south, "createorg", org);
        DynamicObject changed = BusinessDataServiceHelper.loadSingle(stored.getPkValue(), "bd_customer");
        DynamicObject row = changed.getDynamicObjectCollection("entry_groupstandard").addNew();
        row.set("standardid", BASIC);
        row.set("groupid", retail.getPkValue());
        // a record new in this save: stored by the operation, but its object does not come from the database
        DynamicObject created = build("bd_customer", "id", 42L, "number", "C2", "createorg", org);
        save("bd_customer", "id", 42L, "number", "C2", "createorg", org);
        DynamicObject[] datas = {changed, created};

        Map<String, Object> map = new HashMap<>();
        for (DynamicObject data : datas) {
            GroupStandardHelper.setGroupData(map, data, data.getPkValue().toString(), "save");
        }
        assertEquals(retail.getPkValue(), changed.get("group_id"));
        assertEquals(1L, created.get("group_id"));
        assertEquals(Map.of(stored.getPkValue().toString(), true, "42", false), map);

        new GroupStandardHelper().getGroupOrg(map, datas, GroupStandardHelper.getGroupNumber("bd_customer"));
        Map<String, Map<Object, DynamicObject>> fromDb = GroupStandardHelper.queryGrpDetailByMasterId(
                new AfterOperationArgs("save", datas), map);
        assertEquals(Set.of(stored.getPkValue().toString()), fromDb.keySet());

        List<DynamicObject> successObjs = new ArrayList<>();
        List<DynamicObject> newDetails = new ArrayList<>();
        Set<Long> deleteIds = new HashSet<>();
        for (DynamicObject data : datas) {
            GroupStandardHelper.setGroupDetail("bd_customer", map, successObjs, newDetails, deleteIds, data, "save", fromDb);
        }
        assertEquals(List.of("C1:零售@110", "C2:默认@100"), details(newDetails));
        assertEquals(Set.of(oldBasic.getPkValue()), deleteIds);
        assertEquals(2, successObjs.size());
        assertEquals("bd_customer", GroupStandardHelper.getMasterDataNumber("bd_customergroupdetail"));
    }

    @Test
    void submitWithoutGroupEntryLeavesRecordAlone() {
        DynamicObject data = build("bd_customer", "id", 42L, "number", "C2");
        Map<String, Object> map = new HashMap<>();
        GroupStandardHelper.setGroupData(map, data, "42", "submit");
        List<DynamicObject> successObjs = new ArrayList<>();
        GroupStandardHelper.setGroupDetail("bd_customer", map, successObjs, new ArrayList<>(), new HashSet<>(), data, "submit", Map.of());
        assertTrue(map.isEmpty() && successObjs.isEmpty());
        assertEquals(0L, data.get("group_id"));
    }
}
