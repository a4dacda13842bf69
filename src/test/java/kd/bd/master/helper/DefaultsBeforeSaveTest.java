/*
 * Checks the defaults that MasterDataHelper, CustomerServiceHelper and SupplierServiceHelper put
 * on a customer or supplier before it is stored: business functions, type, master id, counterpart
 * fields that point at the record itself, and status. The helpers run in sequence: public fields
 * first, then getDataPk, whose pk the entity-specific setter uses, then checkMasterId.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** J7: defaults that the save of customers and suppliers sets before storing. */
class DefaultsBeforeSaveTest extends StandInTestBase {

    @Test
    void customerDefaultsFollowBusinessFunctions() {
        // A customer status numbered "001" must exist for the default status to be found.
        DynamicObject normal = save("bd_customerstatus", "id", 1L, "number", "001");
        // ",," selects no business function; the setter then turns on all four, giving
        // ",1,2,3,4,".
        DynamicObject customer = build("bd_customer", "number", "C1", "bizfunction", ",,");
        // The record is not stored yet, so the existence check is false until the save below.
        assertFalse(MasterDataHelper.checkMasterDataExit(new StandInDataModel(customer), "bd_customer"));

        MasterDataHelper.setPublicRequiredFields(customer);
        String pk = MasterDataHelper.getDataPk(customer);
        CustomerServiceHelper.setCustomerRequiredFields(customer, pk);
        MasterDataHelper.checkMasterId(customer, false);
        assertEquals(",1,2,3,4,", customer.getString("bizfunction"));
        assertEquals("1", customer.getString("type"));
        assertEquals(customer.getPkValue(), customer.get("masterid"));
        // With every function on, the invoice, deliver and payment customers all default to the
        // record's own pk.
        for (String field : Arrays.asList("invoicecustomerid", "delivercustomerid", "paymentcustomerid")) {
            assertEquals(customer.getPkValue(), customer.get(field + "_id"));
        }
        assertEquals(normal.getPkValue(), customer.getDynamicObject("customerstatus").getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{customer});
        assertTrue(MasterDataHelper.checkMasterDataExit(new StandInDataModel(customer), "bd_customer"));
        assertTrue(MasterDataHelper.checkDatas("bd_customer", Arrays.asList((Long) customer.getPkValue())));
        // Any id not stored, such as 42, makes checkDatas false.
        assertFalse(MasterDataHelper.checkDatas("bd_customer", Arrays.asList(42L)));

        // a sales-only customer keeps no invoice customer that does not invoice
        DynamicObject salesOnly = build("bd_customer", "number", "C2", "bizfunction", ",1,",
                "invoicecustomerid", save("bd_customer", "number", "C3", "bizfunction", ",1,"));
        // The referenced invoice customer C3 has only function ",1,", so it is cleared rather than
        // kept.
        CustomerServiceHelper.setCustomerRequiredFields(salesOnly, MasterDataHelper.getDataPk(salesOnly));
        assertNull(salesOnly.get("invoicecustomerid"));
    }

    @Test
    void supplierDefaultsFollowBusinessFunctions() {
        DynamicObject normal = save("bd_supplierstatus", "number", "001");
        DynamicObject supplier = build("bd_supplier", "number", "S1", "bizfunction", ",2,3,", "type", "2");
        MasterDataHelper.setPublicRequiredFields(supplier);
        // With functions 2 and 3 the supplier's invoice and receiving suppliers are set to itself
        // but the deliver supplier stays empty; the status comes from the argument.
        SupplierServiceHelper.setSupplierRequiredFields(supplier, MasterDataHelper.getDataPk(supplier), normal);
        assertEquals(supplier.getPkValue(), supplier.get("invoicesupplierid_id"));
        assertEquals(supplier.getPkValue(), supplier.get("receivingsupplierid_id"));
        assertNull(supplier.get("deliversupplierid"));
        assertEquals(normal.getPkValue(), supplier.getDynamicObject("supplier_status").getPkValue());
    }
}
