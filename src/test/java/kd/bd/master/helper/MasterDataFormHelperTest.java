package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.StandInFormView;
import kd.bos.form.control.EntryGrid;

/** J13: the customer/supplier form helpers of MasterDataHelper. */
class MasterDataFormHelperTest extends StandInTestBase {

    @Test
    void formFilledFromNameCompanyDefaultsAndAddresses() {
        StandInDataModel model = new StandInDataModel("bd_customer");
        model.setValue("name", new LocaleString("金蝶软件"));
        MasterDataHelper.setSimpleDefaultImediate(model);
        assertEquals("jdrj", model.getValue("simplepinyin"));

        model.setValue("name", new LocaleString(""));
        MasterDataHelper.setSimpleDefaultImediate(model);
        assertEquals("", model.getValue("simplepinyin"));

        DynamicObject supplier = build("bd_supplier", "name", "华南物流");
        MasterDataHelper.setSimplepinyin(supplier);
        assertEquals("hnwl", supplier.getString("simplepinyin"));

        Date term = new GregorianCalendar(2030, 0, 31).getTime();
        DynamicObject country = save("bd_country", "name", "中国");
        DynamicObject company = save("bos_org", "number", "300", "name", "内部公司", "country", country,
                "faddress", "深圳", "phone", "0755-1", "uniformsocialcreditcode", "91440300X",
                "ftaxregnum", "T300", "frepresentative", "张三", "fbizscope", "软件",
                "registeredcapital", "100万", "businessterm", term, "establishmentdate", term);
        model.setValue("internal_company", company.getPkValue());
        MasterDataHelper.changeInformationByInternalCompany(model);

        DynamicObject data = model.getDataEntity();
        assertEquals(country.getPkValue(), data.getDynamicObject("country").getPkValue());
        assertEquals("深圳|0755-1|91440300X|T300|张三|软件|100万|2030-01-31", String.join("|",
                data.getString("bizpartner_address"), data.getString("bizpartner_phone"),
                data.getString("societycreditcode"), data.getString("tx_register_no"),
                data.getString("artificialperson"), data.getString("businessscope"),
                data.getString("regcapital"), data.getString("businessterm")));
        assertEquals(term, data.getDate("establishdate"));

        StandInFormView view = new StandInFormView(model);
        DynamicObjectCollection banks = model.getEntryEntity("entry_bank");
        for (int i = 0; i < 3; i++) {
            model.createNewEntryRow("entry_bank");
            model.setValue("isdefault_bank", true, i);
        }
        DynamicObject current = banks.get(1);
        MasterDataHelper.changeDefaultValue(model, view, current, "isdefault_bank");
        assertEquals("[false, true, false]", banks.stream().map(r -> r.getBoolean("isdefault_bank")).toList().toString());

        DynamicObject division = save("bd_admindivision", "name", "深圳市", "citynumber", "0755");
        DynamicObject address = save("bd_address", "name", "总部", "admindivisiondata", division);
        DynamicObject noDivision = save("bd_address", "name", "仓库");
        model.createNewEntryRow("entry_linkman");
        model.setValue("associatedaddress", address.getPkValue(), 0);
        model.createNewEntryRow("entry_linkman");
        model.setValue("associatedaddress", noDivision.getPkValue(), 1);
        MasterDataHelper.changePhonecodeValue(model, view, model.getEntryRowEntity("entry_linkman", 0));
        assertEquals("0755", model.getValue("phonecode", 0));
        assertEquals("", model.getValue("phonecode", 1));
    }

    @Test
    void entriesLockedForAuditedDataOfTheUseOrgAndUseOrgRead() {
        DynamicObject org = save("bos_org", "number", "100");
        StandInDataModel model = new StandInDataModel("bd_customer");
        model.setValue("createorg", org.getPkValue());
        model.setValue("status", "C");
        model.createNewEntryRow("entry_bank");
        model.createNewEntryRow("entry_linkman");
        model.createNewEntryRow("entry_tax");
        StandInFormView list = new StandInFormView(new StandInDataModel("bd_customer"));
        list.getPageCache().put("createOrg", org.getPkValue().toString());
        StandInFormView view = new StandInFormView(model);
        view.setParentView(list);
        EntryGrid bank = (EntryGrid) view.getControl("entry_bank");
        EntryGrid linkman = (EntryGrid) view.getControl("entry_linkman");

        assertEquals(org.getPkValue(), MasterDataHelper.getUseOrg(view));
        MasterDataHelper.setEnrtyPropertyEnable(model, view, list.getPageCache(), bank, linkman);
        assertFalse(view.getEnable("newentry_bank"));
        assertFalse(view.getEnable("bankaccount", 0));
        assertFalse(view.getEnable("phonecode", 0));
        assertFalse(view.getEnable("taxno", 0));

        model.setValue("status", "A");
        MasterDataHelper.setEnrtyPropertyEnable(model, view, list.getPageCache(), bank, linkman);
        assertTrue(view.getEnable("deleteentry_linkman"));
        assertTrue(view.getEnable("contactperson", 0));
    }
}
