/*
 * Builds dropdown items for bank account types from the assistant-data entries of one fixed group,
 * using each entry's number as the item value and its name as the caption.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 账号类型-逻辑处理
 *
 */
public class BankInfoDataInitHelper {

    private final static String BOS_ASSISTANTDATA_DETAIL = "bos_assistantdata_detail";
    private final static String PROP_GROUP = "group";
    
    /**
     * A new list is built on every call; when the group has no entries, the list comes back empty.
     */
    public static List<ComboItem> getBankAccountTypeComboList() {
    	List<ComboItem> comboItems = new ArrayList<>();
    	if (comboItems.isEmpty()) {
    		DynamicObject[] dyns = BusinessDataServiceHelper.load(BOS_ASSISTANTDATA_DETAIL,"number,name", new QFilter[] {
    	    		new QFilter(PROP_GROUP,"=",Long.valueOf("744151854920842240")) });
    	    if (dyns.length > 0) {
    	    	for (DynamicObject obj : dyns) {
    	    		ComboItem comboItem = new ComboItem();
    				comboItem.setValue(obj.getString("number"));
    				// The name is read as a plain string and wrapped in a new LocaleString for the
    				// caption.
    				comboItem.setCaption(new LocaleString(obj.getString("name")));
    	 		   comboItems.add(comboItem);
    	 	   	}
    	    }
    	}
 	   
 	   return comboItems;
	
    }

}
