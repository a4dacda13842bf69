/*
 * Tests the address entry on customer and supplier forms. Addresses are saved with the owner's id
 * as a string, and the owner's form model is loaded with entry_address rebuilt by
 * AddressHelper.queryAddressData. AddressHelper.addressOperate is then driven with add, new-entry
 * and delete actions. The asserts check the shown address form's custom parameters, the values
 * copied into entry rows, which rows survive a delete, and whether the stored bd_address records
 * are removed.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.StandInFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.StandInStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** J8: the address entry of the customer and supplier forms, through AddressHelper. */
class AddressHelperTest extends StandInTestBase {

    /**
     * An empty plugin is enough, since the tests only pass it through to addressOperate.
     */
    private final IFormPlugin plugin = new IFormPlugin() {
    };

    private static DynamicObject address(DynamicObject owner, String number, Object... more) {
        // Supplier addresses point to their owner through supplierid, and any other owner through
        // customerid; the value is the owner's primary key as a string.
        String ownerField = "bd_supplier".equals(owner.getDataEntityType().getName()) ? "supplierid" : "customerid";
        List<Object> values = new ArrayList<>(List.of("number", number, "name", "地址" + number, "detailaddress", "路" + number,
                ownerField, owner.getPkValue().toString()));
        values.addAll(Arrays.asList(more));
        // Extra pairs in more are added after the default fields, so address(c, "A2", "timezone",
        // z) gives name 地址A2 and detail 路A2 plus that time zone.
        return save("bd_address", values.toArray());
    }

    /** The customer's or supplier's form after loading: entry_address rebuilt from the stored addresses. */
    private static StandInFormView open(DynamicObject owner) {
        String entity = owner.getDataEntityType().getName();
        // The owner is reloaded from storage, so the model holds the saved record rather than the
        // object the test built.
        StandInDataModel model = new StandInDataModel(BusinessDataServiceHelper.loadSingle(owner.getPkValue(), entity));
        AddressHelper.queryAddressData(model, entity);
        return new StandInFormView(model);
    }

    private static String values(DynamicObject row, String... fields) {
        List<String> out = new ArrayList<>();
        for (String field : fields) {
            out.add(row.getString(field));
        }
        return String.join(" ", out);
    }

    /**
     * Selects the given grid rows and runs del_address with a null plugin. It returns the
     * addnumber of each row left in the entry, in entry order.
     */
    private static List<String> deleteRows(StandInFormView view, int... rows) {
        ((EntryGrid) view.getControl("entry_address")).getEntryState().setSelectedRows(rows);
        AddressHelper.addressOperate("del_address", null, view.getModel(), view, view.getModel().getDataEntityType().getName());
        List<String> left = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("entry_address")) {
            left.add(row.getString("addnumber"));
        }
        return left;
    }

    @Test
    void addReloadAndDeleteAddresses() {
        DynamicObject org = save("bos_org", "number", "100");
        // This customer was built but never saved, so it has no primary key; adding an address
        // must then show only the tip and open no form.
        StandInFormView unsaved = new StandInFormView(new StandInDataModel(build("bd_customer", "createorg", org)));
        AddressHelper.addressOperate("add_address", plugin, unsaved.getModel(), unsaved, "bd_customer");
        assertEquals(List.of("新增地址信息前请先保存客户信息。"), unsaved.getTipNotifications());
        assertTrue(unsaved.getShownForms().isEmpty());

        DynamicObject customer = save("bd_customer", "number", "C001", "name", "甲公司", "createorg", org);
        DynamicObject division = save("bd_admindivision", "fullname", "广东省深圳市", "citynumber", "0755");
        DynamicObject zone = save("inte_timezone", "number", "UTC+8", "name", "北京时间");
        address(customer, "A1");
        DynamicObject a2 = address(customer, "A2", "admindivisiondata", division, "timezone", zone,
                "customeraddrsspurpose", save("bd_cusaddrspurpose", "name", "收货"), "hihn_tradeterms", save("bd_tradeterms", "name", "离岸价"));
        StandInFormView view = open(customer);
        // newentry_addr opens bd_address with the customer id, an isCustomer flag and the creation
        // org as custom parameters, and with the close callback customeraddress.
        AddressHelper.addressOperate("newentry_addr", plugin, view.getModel(), view, "bd_customer");
        BaseShowParameter shown = (BaseShowParameter) view.getShownForms().get(0);
        assertEquals("bd_address", shown.getFormId());
        assertEquals(customer.getPkValue(), shown.getCustomParams().get("customerid"));
        assertEquals(Boolean.TRUE, shown.getCustomParams().get("isCustomer"));
        assertEquals(org.getPkValue(), shown.getCustomParams().get("createorg"));
        assertEquals("customeraddress", shown.getCloseCallBack().getActionId());

        // Row 1 is A2 because A1 was saved first. Row fields come from the stored address: addname
        // 地址A2 from its name, and addfulladdress 路A2 from detailaddress.
        DynamicObject row = view.getModel().getEntryRowEntity("entry_address", 1);
        assertEquals("地址A2", row.getString("addname"));
        assertEquals("路A2", row.getString("addfulladdress"));
        assertEquals(a2.getPkValue(), row.getLong("addid"));
        // The values are joined by spaces, so one assert covers five fields: the division
        // fullname, its citynumber as the phone code, the zone name, the purpose name and the
        // trade terms name.
        assertEquals("广东省深圳市 0755 北京时间 收货 离岸价",
                values(row, "addadmindivision", "addphonecode", "addtimezone", "addcustomeraddrsspurpose", "hihn_tradeterms"));

        // Deleting row 1 leaves only A1 in the entry and also removes A2 from storage.
        assertEquals(List.of("A1"), deleteRows(view, 1));
        assertFalse(StandInStore.contains("bd_address", a2.getPkValue()));

        DynamicObject supplier = save("bd_supplier", "number", "S001", "name", "乙公司", "createorg", org);
        DynamicObject s1 = address(supplier, "S1", "admindivisiondata", division, "timezone", zone,
                "supplieraddrsspurpose", save("bd_supaddrspurpose", "name", "发货"));
        view = open(supplier);
        // For a supplier, add_address passes supplierid and isSupplier instead, and the close
        // callback is supplieraddress.
        AddressHelper.addressOperate("add_address", plugin, view.getModel(), view, "bd_supplier");
        shown = (BaseShowParameter) view.getShownForms().get(0);
        assertEquals(supplier.getPkValue() + " true supplieraddress", shown.getCustomParams().get("supplierid") + " "
                + shown.getCustomParams().get("isSupplier") + " " + shown.getCloseCallBack().getActionId());
        row = view.getModel().getEntryRowEntity("entry_address", 0);
        // Supplier rows carry the address id in supplieraddress_id rather than in addid.
        assertEquals(s1.getPkValue(), row.get("supplieraddress_id"));
        assertEquals("地址S1 广东省深圳市 0755 北京时间 发货",
                values(row, "addname", "addadmindivision", "addphonecode", "addtimezone", "addsupplieraddrsspurpose"));
        assertEquals(List.of(), deleteRows(view, 0));
        assertFalse(StandInStore.contains("bd_address", s1.getPkValue()));
    }

    @Test
    void referencedAndDeliveryAddressesAreNotDeleted() {
        // An address flagged isdeliveryaddress is refused on delete, with an error that starts
        // with its number, while the unflagged P1 is deleted.
        DynamicObject org = save("bos_org", "number", "100");
        DynamicObject customer = save("bd_customer", "number", "C001", "name", "甲公司", "createorg", org);
        address(customer, "D1", "isdeliveryaddress", true);
        address(customer, "P1");
        StandInFormView view = open(customer);
        // Rows 0 and 1 are both selected, yet only D1 stays.
        assertEquals(List.of("D1"), deleteRows(view, 0, 1));
        assertTrue(view.getErrorNotifications().get(0).startsWith("D1: 数据来源是全渠道云"));

        DynamicObject linked = address(customer, "L1");
        DynamicObject billed = address(customer, "B1");
        address(customer, "P2");
        // The customer is reloaded before linking, so the save writes the stored record with the
        // new linkman row and bill address.
        customer = BusinessDataServiceHelper.loadSingle(customer.getPkValue(), "bd_customer");
        customer.getDynamicObjectCollection("entry_linkman").addNew().set("associatedaddress", linked);
        customer.set("billaddress", billed);
        SaveServiceHelper.save(new DynamicObject[]{customer});
        view = open(customer);
        // Of the four rows D1, L1, B1 and P2, only P2 has no delivery flag and no reference, so it
        // alone is deleted. The three refusals are reported together in one error message.
        assertEquals(List.of("D1", "L1", "B1"), deleteRows(view, 0, 1, 2, 3));
        String error = view.getErrorNotifications().get(0);
        assertTrue(error.startsWith("D1:数据来源是全渠道云"), error);
        assertTrue(error.contains("L1:数据存在引用不能删除：“联系人页签”字段“关联地址”"), error);
        assertTrue(error.contains("B1:数据存在引用不能删除：“发票信息页签”字段“开票地址”"), error);
        // Exactly the three refused addresses remain, since P1 and P2 were removed.
        assertEquals(3, StandInStore.find("bd_address", null).size());
    }
}
