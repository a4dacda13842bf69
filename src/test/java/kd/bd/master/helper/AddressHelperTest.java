package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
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

/** J8: the address entry of the customer form, through AddressHelper. */
class AddressHelperTest extends StandInTestBase {

    private final IFormPlugin plugin = new IFormPlugin() {
    };

    private static DynamicObject address(DynamicObject customer, String number, boolean delivery) {
        return save("bd_address", "number", number, "name", "地址" + number, "detailaddress", "路" + number,
                "customerid", customer.getPkValue().toString(), "isdeliveryaddress", delivery);
    }

    /** The customer's form after loading: entry_address rebuilt from the stored addresses. */
    private static StandInFormView open(DynamicObject customer) {
        StandInDataModel model = new StandInDataModel(BusinessDataServiceHelper.loadSingle(customer.getPkValue(), "bd_customer"));
        AddressHelper.queryAddressData(model, "bd_customer");
        return new StandInFormView(model);
    }

    private static List<String> deleteRows(StandInFormView view, int... rows) {
        ((EntryGrid) view.getControl("entry_address")).getEntryState().setSelectedRows(rows);
        AddressHelper.addressOperate("del_address", null, view.getModel(), view, "bd_customer");
        List<String> left = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("entry_address")) {
            left.add(row.getString("addnumber"));
        }
        return left;
    }

    @Test
    void addReloadAndDeleteAddresses() {
        DynamicObject org = save("bos_org", "number", "100");
        StandInFormView unsaved = new StandInFormView(new StandInDataModel(build("bd_customer", "createorg", org)));
        AddressHelper.addressOperate("add_address", plugin, unsaved.getModel(), unsaved, "bd_customer");
        assertEquals(List.of("新增地址信息前请先保存客户信息。"), unsaved.getTipNotifications());
        assertTrue(unsaved.getShownForms().isEmpty());

        DynamicObject customer = save("bd_customer", "number", "C001", "name", "甲公司", "createorg", org);
        address(customer, "A1", false);
        DynamicObject a2 = address(customer, "A2", false);
        StandInFormView view = open(customer);
        AddressHelper.addressOperate("newentry_addr", plugin, view.getModel(), view, "bd_customer");
        BaseShowParameter shown = (BaseShowParameter) view.getShownForms().get(0);
        assertEquals("bd_address", shown.getFormId());
        assertEquals(customer.getPkValue(), shown.getCustomParams().get("customerid"));
        assertEquals(Boolean.TRUE, shown.getCustomParams().get("isCustomer"));
        assertEquals(org.getPkValue(), shown.getCustomParams().get("createorg"));
        assertEquals("customeraddress", shown.getCloseCallBack().getActionId());

        DynamicObject row = view.getModel().getEntryRowEntity("entry_address", 1);
        assertEquals("地址A2", row.getString("addname"));
        assertEquals("路A2", row.getString("addfulladdress"));
        assertEquals(a2.getPkValue(), row.getLong("addid"));

        assertEquals(List.of("A1"), deleteRows(view, 1));
        assertFalse(StandInStore.contains("bd_address", a2.getPkValue()));
    }

    @Test
    void referencedAndDeliveryAddressesAreNotDeleted() {
        DynamicObject org = save("bos_org", "number", "100");
        DynamicObject customer = save("bd_customer", "number", "C001", "name", "甲公司", "createorg", org);
        address(customer, "D1", true);
        address(customer, "P1", false);
        StandInFormView view = open(customer);
        assertEquals(List.of("D1"), deleteRows(view, 0, 1));
        assertTrue(view.getErrorNotifications().get(0).startsWith("D1: 数据来源是全渠道云"));

        DynamicObject linked = address(customer, "L1", false);
        DynamicObject billed = address(customer, "B1", false);
        address(customer, "P2", false);
        customer = BusinessDataServiceHelper.loadSingle(customer.getPkValue(), "bd_customer");
        customer.getDynamicObjectCollection("entry_linkman").addNew().set("associatedaddress", linked);
        customer.set("billaddress", billed);
        SaveServiceHelper.save(new DynamicObject[]{customer});
        view = open(customer);
        assertEquals(List.of("D1", "L1", "B1"), deleteRows(view, 0, 1, 2, 3));
        String error = view.getErrorNotifications().get(0);
        assertTrue(error.startsWith("D1:数据来源是全渠道云"), error);
        assertTrue(error.contains("L1:数据存在引用不能删除：“联系人页签”字段“关联地址”"), error);
        assertTrue(error.contains("B1:数据存在引用不能删除：“发票信息页签”字段“开票地址”"), error);
        assertEquals(3, StandInStore.find("bd_address", null).size());
    }
}
