/*
 * Collects supplier or customer address records and copies them as rows into an object's address
 * entry. getExportAddress must run first. For a header type that has an entry_address property, it
 * loads bd_address records whose supplierid or customerid is in the given ids and groups them in
 * addressMap by that owner value. setExportAddress then looks up the object's own primary key in
 * that map and appends one new entry row per address. Each field is copied only when both the row
 * type and the address type declare it. The map lives on the instance and is never cleared, so one
 * helper carries its results across repeated calls.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AddressQueryHelper {
	
	 /**
	  * Address records grouped by the value of the owning supplier or customer; filled by
	  * getExportAddress and read by setExportAddress.
	  */
	 private Map<Object,List<DynamicObject>> addressMap = new HashMap<>();
		/**
	     * 单据地址列表查询
	     */
	    public void getExportAddress(String type,
				DynamicObjectType dynamicObjectType,Set<String> ids) {
	    	QFilter qf = null; 
	    	String propertyName = null;
	    	List<DynamicObject> datas = null;
	        // Types without an address entry are left alone: no query is made and the map stays
	        // unchanged.
	        if (dynamicObjectType.getProperty("entry_address") != null) { // 地址列表
	            // The document type decides which bd_address column links an address to its owner;
	            // the same column name is later used to read the grouping key from each loaded
	            // address.
	            if ("bd_supplier".equals(type)) { // 供应商
	                qf = new QFilter("supplierid", "in", ids);
	                propertyName = "supplierid";
	            } else if ("bd_customer".equals(type)) { // 客户
	                qf = new QFilter("customerid", "in", ids);
	                propertyName = "customerid";
	            } 
	            
	            // loadFromCache returns the addresses keyed by their own id; only the values are
	            // used below.
	            Map<Object,DynamicObject> addressDatas = BusinessDataServiceHelper.loadFromCache("bd_address",new QFilter[] {qf});
	            if (addressDatas != null && addressDatas.size() > 0) {
	                for(Map.Entry<Object,DynamicObject>  addressEntry:addressDatas.entrySet()) {
	                	// Appends to the owner's list when it already has entries, otherwise
	                	// starts a new list; three addresses belonging to one supplier end up as
	                	// one list of three under that supplier's value.
	                	if(addressMap.get(addressEntry.getValue().get(propertyName)) != null &&  addressMap.get(addressEntry.getValue().get(propertyName)).size() > 0) {
	                		addressMap.get(addressEntry.getValue().get(propertyName)).add(addressEntry.getValue());
	                	}else {
	                		datas = new ArrayList<>();
	                		datas.add(addressEntry.getValue());
	                		addressMap.put(addressEntry.getValue().get(propertyName), datas);
	                	}
	                }	           
	            }
	            
	        }
	    }

	    /**
	     * 地址列表取值及赋值
	     */
	    public void setExportAddress(DynamicObjectType dynamicObjectType,
				DynamicObject dynamicObject) {
	    	// Nothing is added when getExportAddress found no addresses.
	    	if(!addressMap.isEmpty() && addressMap.size() > 0) {
	    		// The lookup key is the string form of the primary key, so it matches only map
	    		// keys equal to that string.
	    		List<DynamicObject> dynamicObjects = addressMap.get(dynamicObject.getPkValue().toString());
	    		if(dynamicObjects!=null&&dynamicObjects.size()>0) {
	    			DynamicObject addressEx = null;
	    			for (DynamicObject address : dynamicObjects) {
	    				// dynamicObjectType here is the row type of entry_address, not the header
	    				// type passed to getExportAddress; every address gets its own fresh row.
	    				addressEx = new DynamicObject(dynamicObjectType);
	                    // The row must declare the target property and the address must declare
	                    // the source property, so a row type that lacks a field simply leaves it
	                    // unset.
	                    if (dynamicObjectType.getProperty("addnumber") != null && address.getDynamicObjectType().getProperty("number") != null) {
	                        addressEx.set("addnumber", address.get("number"));
	                    }
	                    if (dynamicObjectType.getProperty("addname") != null && address.getDynamicObjectType().getProperty("name") != null) {
	                        addressEx.set("addname", address.getLocaleString("name").getLocaleValue());
	                    }
	                    if (dynamicObjectType.getProperty("addphone") != null && address.getDynamicObjectType().getProperty("phone") != null) {
	                    	ILocaleString phone = address.getLocaleString("phone");
	                        addressEx.set("addphone", phone == null ? null : phone.getLocaleValue());
	                    }
	                    if (dynamicObjectType.getProperty("addemail") != null && address.getDynamicObjectType().getProperty("addemail") != null) {
	                        addressEx.set("addemail", address.get("addemail"));
	                    }
	                    if (dynamicObjectType.getProperty("addlinkman") != null && address.getDynamicObjectType().getProperty("linkman") != null) {
	                        addressEx.set("addlinkman", address.get("linkman"));
	                    }
	                    if (dynamicObjectType.getProperty("addtimezone") != null && address.getDynamicObjectType().getProperty("timezone") != null) {
	                        // Reference fields are flattened to a plain value: the time zone
	                        // becomes its number, or null when the address has none.
	                        addressEx.set("addtimezone", address.getDynamicObject("timezone") == null ? null : (address.getDynamicObject("timezone").getString("number")));
	                    }
	                    // Unlike the other checks, this one also requires the division object
	                    // itself, because its id is needed to build the full division name.
	                    if (dynamicObjectType.getProperty("addadmindivision") != null && address.getDynamicObjectType().getProperty("admindivisiondata") != null&&address.getDynamicObject("admindivisiondata")!= null) {
	                        addressEx.set("addadmindivision",ORMUtil.getAdminDivisionFullName(address.getDynamicObject("admindivisiondata").getString("id")));
	                    }
	                    if (dynamicObjectType.getProperty("addfulladdress") != null && address.getDynamicObjectType().getProperty("detailaddress") != null) {
	                    	ILocaleString detailaddress = address.getLocaleString("detailaddress");
	                        addressEx.set("addfulladdress", detailaddress == null ? null : detailaddress.getLocaleValue());
	                    }
	                    if (dynamicObjectType.getProperty("default") != null && address.getDynamicObjectType().getProperty("default") != null) {
	                        addressEx.set("default", address.get("default"));
	                    }
	                    if (dynamicObjectType.getProperty("addinvalid") != null && address.getDynamicObjectType().getProperty("invalid") != null) {
	                        addressEx.set("addinvalid", address.get("invalid"));
	                    }
	                    if (dynamicObjectType.getProperty("addpostalcode") != null && address.getDynamicObjectType().getProperty("zipcode") != null) {
	                        addressEx.set("addpostalcode", address.get("zipcode"));
	                    }
	                    if (dynamicObjectType.getProperty("addsupplieraddrsspurpose") != null && address.getDynamicObjectType().getProperty("supplieraddrsspurpose") != null) {
	                        // Address purposes are exported by name, while trade terms below are
	                        // exported by number.
	                        addressEx.set("addsupplieraddrsspurpose", address.getDynamicObject("supplieraddrsspurpose") == null ? null : (address.getDynamicObject("supplieraddrsspurpose").getString("name")));
	                    }
	                    if (dynamicObjectType.getProperty("addcustomeraddrsspurpose") != null && address.getDynamicObjectType().getProperty("customeraddrsspurpose") != null) {
	                        addressEx.set("addcustomeraddrsspurpose", address.getDynamicObject("customeraddrsspurpose") == null ? null : (address.getDynamicObject("customeraddrsspurpose").getString("name")));
	                    }
	                    if (dynamicObjectType.getProperty("hihn_tradeterms") != null && address.getDynamicObjectType().getProperty("hihn_tradeterms") != null) {
	                        addressEx.set("hihn_tradeterms", address.getDynamicObject("hihn_tradeterms") == null ? null : (address.getDynamicObject("hihn_tradeterms").getString("number")));
	                    }
	                    if (dynamicObjectType.getProperty("hihn_clearanceco") != null && address.getDynamicObjectType().getProperty("hihn_clearanceco") != null) {
	                        addressEx.set("hihn_clearanceco", address.get("hihn_clearanceco"));
	                    }
	                    if (dynamicObjectType.getProperty("hihn_forwarderco") != null && address.getDynamicObjectType().getProperty("hihn_forwarderco") != null) {
	                        addressEx.set("hihn_forwarderco", address.get("hihn_forwarderco"));
	                    }
	                    // Rows are appended, so calling this twice for the same object adds its
	                    // addresses twice.
	                    dynamicObject.getDynamicObjectCollection("entry_address").add(addressEx);
	                }
	    		}
	    	}
		}
}
