/*
 * Exercises the customer delivery-address API. saveCustomerAddress refuses an address with no
 * customer and saves a list whose addresses have one. getCustomerAddress returns addresses keyed
 * by id for the given QFilters, and deleteCustomerAddress removes addresses by id.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.StandInStore;

/** J10: the customer delivery-address API of AddressServiceHelper. */
class AddressServiceHelperTest extends StandInTestBase {

    /**
     * Builds one filter on the customer's primary key and returns the matching addresses keyed by
     * address id.
     */
    private static Map<Object, DynamicObject> deliveryAddresses(DynamicObject customer) {
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("customer", "=", customer.getPkValue())));
        return AddressServiceHelper.getCustomerAddress(filters);
    }

    @Test
    void saveGetAndDeleteDeliveryAddresses() {
        DynamicObject customer = save("bd_customer", "number", "C001", "name", "甲公司");
        DynamicObject orphan = build("bd_address", "number", "X1", "isdeliveryaddress", true);
        ApiResult refused = AddressServiceHelper.saveCustomerAddress(List.of(orphan));
        assertFalse(refused.getSuccess());
        // The refusal message names the number of the address, X1 here.
        assertEquals("number:X1对应地址关联的客户不存在。", refused.getMessage());

        DynamicObject delivery = build("bd_address", "number", "D1", "customer", customer, "isdeliveryaddress", true);
        DynamicObject other = build("bd_address", "number", "P1", "customer", customer, "isdeliveryaddress", false);
        ApiResult saved = AddressServiceHelper.saveCustomerAddress(List.of(delivery, other));
        assertTrue(saved.getSuccess());
        assertEquals(List.of(delivery, other), saved.getData());
        // P1 is stored too, yet the query below returns only D1, so getCustomerAddress gives only
        // delivery addresses.
        assertTrue(StandInStore.contains("bd_address", other.getPkValue()));

        assertEquals(List.of(delivery.getPkValue()), new ArrayList<>(deliveryAddresses(customer).keySet()));

        // deleteCustomerAddress takes Long ids, hence the cast of the primary key.
        ApiResult deleted = AddressServiceHelper.deleteCustomerAddress(List.of((Long) delivery.getPkValue()));
        assertTrue(deleted.getSuccess());
        assertTrue(deliveryAddresses(customer).isEmpty());
    }
}
