package kd.bd.master.inf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;

/** J32: column tree of the host bill's customer and supplier fields, as JSON. */
class MetaHelperTest extends StandInTestBase {

    /** Ids of the nodes below the root of a JSON tree, depth first. */
    @SuppressWarnings("unchecked")
    private static List<String> ids(String json) {
        List<String> ids = new ArrayList<>();
        collect((List<Map<String, Object>>) SerializationUtils.fromJsonString(json, Map.class).get("children"), ids);
        return ids;
    }

    /**
     * Recurses into a node's children before moving to its next sibling, so ids come out depth
     * first with each parent ahead of its children. A node without a children key ends that
     * branch.
     */
    @SuppressWarnings("unchecked")
    private static void collect(List<Map<String, Object>> nodes, List<String> ids) {
        if (nodes != null) {
            for (Map<String, Object> node : nodes) {
                ids.add((String) node.get("id"));
                collect((List<Map<String, Object>>) node.get("children"), ids);
            }
        }
    }

    @Test
    void treeHoldsCustomerAndSupplierFieldsOfHeaderAndEntry() {
        String json = new MetaHelper("host_bill").buildTreeWithEntry2JSON("host_bill");

        // org, billno, the material and the tax entry reference neither customers nor suppliers
        assertEquals(Arrays.asList("customer", "supplier", "asstact", "billentry", "billentry.e_supplier"), ids(json));
        assertEquals("往来单据", SerializationUtils.fromJsonString(json, Map.class).get("text"));
        // an entry whose only child is a sub-entry without such fields goes with it
        assertEquals(Arrays.asList(), ids(new MetaHelper("host_costbill").buildTreeWithEntry2JSON("host_costbill")));

        // A null entity type is refused with a KDBizException as soon as the MetaHelper is
        // constructed.
        assertThrows(KDBizException.class, () -> new MetaHelper((MainEntityType) null));
    }

    /**
     * Sub columns follow their parent field directly, as in customer, customer.number,
     * customer.name.
     */
    @Test
    void headTreeLeavesOutExcludedFields() {
        // org and status are in BaseCofig's excluded attributes; SimpleStrategy selects no sub columns
        assertEquals(Arrays.asList("billno", "remark", "customer", "supplier", "asstacttype", "asstact"),
                ids(new MetaHelper(new SimpleStrategy(), "host_bill").buildTree2JSON()));
        // the default strategy adds number and name of a referenced entity
        assertEquals(Arrays.asList("billno", "remark", "customer", "customer.number", "customer.name",
                "supplier", "supplier.number", "supplier.name", "asstacttype", "asstact"),
                ids(new MetaHelper("host_bill").buildTree2JSON()));
    }
}
