/*
 * Saves an org and then a customer numbered CUS-0001 with that org as create org, and prints the
 * number with the id the customer got. A second customer with the same number and create org is
 * built but not saved. It is wrapped in a one-item batch and passed with the operation key "save"
 * to checkOtherData of a MasterCheckHelper built on CustomerCheckService. Each error that comes
 * back is printed with the number of the entity it belongs to, and an empty list prints a line
 * saying so.
 */
import java.util.Collections;
import java.util.List;

import kd.bd.master.helper.MasterCheckHelper;
import kd.bd.master.service.CustomerCheckService;
import kd.bd.master.vo.ErrorVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The example plays the platform's part: it stores an org and a customer, then asks the module's
 * uniqueness check about a new customer with the same number in the same create org.
 */
public class CustomerUniquenessExample {

    public static void main(String[] args) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("number", "100");
        org.set("name", new LocaleString("总公司"));
        // The org is saved first, so the customer saved next refers to a stored org.
        SaveServiceHelper.save(new DynamicObject[]{org});

        DynamicObject stored = newCustomer(org, "CUS-0001", "华南五金");
        SaveServiceHelper.save(new DynamicObject[]{stored});
        System.out.println("stored customer " + stored.getString("number") + " (id " + stored.getPkValue() + ")");

        // This customer is left unsaved, so the stored CUS-0001 is the only existing record it can
        // clash with.
        DynamicObject incoming = newCustomer(org, "CUS-0001", "华北五金");
        List<ExtendedDataEntity> batch = Collections.singletonList(new ExtendedDataEntity(incoming, 0, 0));
        List<ErrorVo> errors = new MasterCheckHelper(new CustomerCheckService()).checkOtherData(batch, "save");
        for (ErrorVo error : errors) {
            System.out.println("new customer " + error.getExtendedDataEntity().getDataEntity().getString("number")
                    + ": " + error.getUniquenessError());
        }
        if (errors.isEmpty()) {
            System.out.println("no uniqueness error");
        }
    }

    private static DynamicObject newCustomer(DynamicObject org, String number, String name) {
        DynamicObject customer = BusinessDataServiceHelper.newDynamicObject("bd_customer");
        customer.set("number", number);
        customer.set("name", new LocaleString(name));
        customer.set("createorg", org);
        customer.set("type", "1");
        return customer;
    }
}
