/*
 * Checks that BankInfoDataInitHelper builds its bank account type combo from the assistant data
 * details of one fixed group. The list is empty while that group has no details.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;

/** J19: bank account types from the stored assistant data of their group. */
class BankAccountTypeTest extends StandInTestBase {

    @Test
    void comboItemsFromAssistantDataOfTheGroup() {
        assertEquals(List.of(), BankInfoDataInitHelper.getBankAccountTypeComboList());

        // The group is saved with this exact id; details of any other group, such as 09 here, must
        // not appear.
        DynamicObject accountTypes = save("bos_assistantdatagroup", "id", 744151854920842240L, "name", "账户类型");
        DynamicObject other = save("bos_assistantdatagroup", "name", "其他");
        save("bos_assistantdata_detail", "number", "01", "name", "基本户", "group", accountTypes);
        save("bos_assistantdata_detail", "number", "02", "name", "一般户", "group", accountTypes);
        save("bos_assistantdata_detail", "number", "09", "name", "其他", "group", other);
        List<String> items = new ArrayList<>();
        for (ComboItem item : BankInfoDataInitHelper.getBankAccountTypeComboList()) {
            // Each item is rendered as value=caption, with the value from the detail's number and
            // the caption from its name.
            items.add(item.getValue() + "=" + item.getCaption().getLocaleValue());
        }
        assertEquals(List.of("01=基本户", "02=一般户"), items);
    }
}
