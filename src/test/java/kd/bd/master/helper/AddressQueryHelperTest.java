/*
 * Checks that AddressQueryHelper loads the addresses of a batch of exported records through
 * getExportAddress, given the record ids as strings. setExportAddress then fills each record's
 * entry_address. Each record must get only the addresses whose customerid or supplierid holds its
 * own id, and a record with no addresses gets an empty entry. Customers and suppliers go through
 * the same helper instance.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

/** J9: address rows of exported customers and suppliers, through AddressQueryHelper. */
class AddressQueryHelperTest extends StandInTestBase {

    /**
     * Calls setExportAddress with the entry's row type and the record. Each filled row is then
     * rendered as number, name and full address, followed by the values of any extra fields, all
     * separated by spaces.
     */
    private static List<String> export(AddressQueryHelper helper, DynamicObject record, String... more) {
        DynamicObjectCollection rows = record.getDynamicObjectCollection("entry_address");
        helper.setExportAddress(rows.getDynamicObjectType(), record);
        List<String> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            StringBuilder line = new StringBuilder(row.getString("addnumber") + " " + row.getString("addname") + " " + row.getString("addfulladdress"));
            for (String field : more) {
                line.append(' ').append(row.getString(field));
            }
            out.add(line.toString());
        }
        return out;
    }

    @Test
    void eachExportedCustomerGetsItsOwnAddresses() {
        DynamicObject first = save("bd_customer", "number", "C001", "name", "甲公司");
        DynamicObject second = save("bd_customer", "number", "C002", "name", "乙公司");
        DynamicObject none = save("bd_customer", "number", "C003", "name", "丙公司");
        DynamicObject supplier = save("bd_supplier", "number", "S001", "name", "丁公司");
        DynamicObject division = save("bd_admindivision", "fullname", "广东省深圳市");
        DynamicObject zone = save("inte_timezone", "number", "UTC+8");
        // A1 and A2 belong to the first customer and B1 to the second. Each address gets its own
        // purpose record, so a mix-up between addresses would show in the output, for example 收货A1
        // in place of 收货A2.
        for (String[] a : new String[][]{{"A1", "1"}, {"A2", "1"}, {"B1", "2"}}) {
            DynamicObject owner = "1".equals(a[1]) ? first : second;
            save("bd_address", "number", a[0], "name", "地址" + a[0], "detailaddress", "路" + a[0],
                    "customerid", owner.getPkValue().toString(), "admindivisiondata", division, "timezone", zone,
                    "customeraddrsspurpose", save("bd_cusaddrspurpose", "name", "收货" + a[0]), "hihn_tradeterms", save("bd_tradeterms", "number", "FOB"));
        }
        save("bd_address", "number", "S1", "name", "地址S1", "detailaddress", "路S1", "supplierid", supplier.getPkValue().toString(),
                "admindivisiondata", division, "timezone", zone, "supplieraddrsspurpose", save("bd_supaddrspurpose", "name", "发货"));

        AddressQueryHelper helper = new AddressQueryHelper();
        // The customer batch includes C003, which has no addresses. The supplier is queried in a
        // second call on the same helper before any setExportAddress runs.
        helper.getExportAddress("bd_customer", EntityMetadataCache.getDataEntityType("bd_customer"),
                Set.of(first.getPkValue().toString(), second.getPkValue().toString(), none.getPkValue().toString()));
        helper.getExportAddress("bd_supplier", EntityMetadataCache.getDataEntityType("bd_supplier"), Set.of(supplier.getPkValue().toString()));
        String[] customerFields = {"addadmindivision", "addtimezone", "addcustomeraddrsspurpose", "hihn_tradeterms"};
        assertEquals(List.of("A1 地址A1 路A1 广东省深圳市 UTC+8 收货A1 FOB", "A2 地址A2 路A2 广东省深圳市 UTC+8 收货A2 FOB"),
                export(helper, first, customerFields));
        assertEquals(List.of("B1 地址B1 路B1 广东省深圳市 UTC+8 收货B1 FOB"), export(helper, second, customerFields));
        // The customer without addresses gets an empty entry, so the rendered list is empty.
        assertEquals(List.of(), export(helper, none));
        assertEquals(List.of("S1 地址S1 路S1 广东省深圳市 UTC+8 发货"),
                export(helper, supplier, "addadmindivision", "addtimezone", "addsupplieraddrsspurpose"));
    }
}
