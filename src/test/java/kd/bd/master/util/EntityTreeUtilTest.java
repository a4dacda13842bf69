/*
 * Checks EntityTreeUtil on host_bill. getEntityFieldNodes picks the id fields that match a master
 * type, plus the entities holding them, as a flat list. buildBillTree then nests that list under
 * the bill. As the asserted ids show, master type "1" selects supplier fields, "2" customer fields
 * and "3" material fields.
 */
package kd.bd.master.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;

/** J33: field tree of the host bill by master type. */
class EntityTreeUtilTest extends StandInTestBase {

    /**
     * The option's last argument is includeID; the other arguments stay fixed at true, null and
     * null for every call here.
     */
    private static EntityFieldTreeResult nodes(String mastertype, boolean includeID) {
        return EntityTreeUtil.getEntityFieldNodes(mastertype,
                new EntityFieldTreeOption(EntityMetadataCache.getDataEntityType("host_bill"), true, null, null, includeID));
    }

    private static List<String> ids(List<TreeNode> nodes) {
        return nodes == null ? null : nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void supplierAndCustomerFieldsMakeTheTree() {
        EntityFieldTreeResult suppliers = nodes("1", true);
        // The flat list gives the matched fields first, then their holding entities from inner to
        // outer. getNonFields also names taxentry, though no node comes from it.
        assertEquals(Arrays.asList("supplier.id", "e_supplier.id", "billentry", "host_bill"), ids(suppliers.getNodes()));
        assertEquals(Arrays.asList("host_bill", "billentry", "taxentry"), suppliers.getNonFields());

        TreeNode root = EntityTreeUtil.buildBillTree(suppliers.getNodes());
        assertEquals("host_bill", root.getId());
        // The header field comes before the entry among the root's children, and e_supplier.id
        // moves under the billentry node.
        assertEquals(Arrays.asList("supplier.id", "billentry"), ids(root.getChildren()));
        assertEquals(Arrays.asList("e_supplier.id"), ids(root.getChildren().get(1).getChildren()));

        assertEquals(Arrays.asList("customer.id", "host_bill"), ids(nodes("2", true).getNodes()));
        assertEquals(Arrays.asList("e_material.id", "billentry", "host_bill"), ids(nodes("3", true).getNodes()));

        // without id fields no node is built, and the tree is the empty field list
        TreeNode empty = EntityTreeUtil.buildBillTree(nodes("2", false).getNodes());
        // Given an empty list, buildBillTree still returns a root captioned 单据字段列表, whose children
        // are null rather than an empty list.
        assertEquals("单据字段列表", empty.getText());
        assertNull(empty.getChildren());
    }
}
