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

/** J9: address rows of exported customers, through AddressQueryHelper. */
class AddressQueryHelperTest extends StandInTestBase {

    private static List<String> export(AddressQueryHelper helper, DynamicObject customer) {
        DynamicObjectCollection rows = customer.getDynamicObjectCollection("entry_address");
        helper.setExportAddress(rows.getDynamicObjectType(), customer);
        List<String> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            out.add(row.getString("addnumber") + " " + row.getString("addname") + " " + row.getString("addfulladdress"));
        }
        return out;
    }

    @Test
    void eachExportedCustomerGetsItsOwnAddresses() {
        DynamicObject first = save("bd_customer", "number", "C001", "name", "甲公司");
        DynamicObject second = save("bd_customer", "number", "C002", "name", "乙公司");
        DynamicObject none = save("bd_customer", "number", "C003", "name", "丙公司");
        for (String[] a : new String[][]{{"A1", "1"}, {"A2", "1"}, {"B1", "2"}}) {
            DynamicObject owner = "1".equals(a[1]) ? first : second;
            save("bd_address", "number", a[0], "name", "地址" + a[0], "detailaddress", "路" + a[0],
                    "customerid", owner.getPkValue().toString());
        }

        AddressQueryHelper helper = new AddressQueryHelper();
        helper.getExportAddress("bd_customer", EntityMetadataCache.getDataEntityType("bd_customer"),
                Set.of(first.getPkValue().toString(), second.getPkValue().toString(), none.getPkValue().toString()));
        assertEquals(List.of("A1 地址A1 路A1", "A2 地址A2 路A2"), export(helper, first));
        assertEquals(List.of("B1 地址B1 路B1"), export(helper, second));
        assertEquals(List.of(), export(helper, none));
    }
}
