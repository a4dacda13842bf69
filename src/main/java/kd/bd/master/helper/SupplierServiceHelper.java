/*
 * Fills in or clears a supplier record's invoicing, receiving and delivery supplier references
 * based on the digits in its bizfunction string, then gives it a status if it has none.
 */
package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;

public class SupplierServiceHelper {

	public static void setSupplierRequiredFields(DynamicObject obj, String supplierPk, DynamicObject defaultSupSatus) {

		// If bizfunction contains "2" and no invoicing supplier is set, the record's own key goes
		// in through the _id field; otherwise, an invoicing supplier whose own bizfunction lacks
		// "2" is cleared.
		if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("2")
				&& obj.getDynamicObject("invoicesupplierid") == null)
			obj.set("invoicesupplierid_id", supplierPk);
		else if (obj.getDynamicObject("invoicesupplierid") != null
				&& !obj.getDynamicObject("invoicesupplierid").getString("bizfunction").contains("2"))
			obj.set("invoicesupplierid", null);
		// Digit "3" follows the same rule for the receiving supplier, as "4" does for the delivery
		// supplier; for example, bizfunction "2,4" with none set links invoicing and delivery to
		// supplierPk only.
		if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("3")
				&& obj.getDynamicObject("receivingsupplierid") == null)
			obj.set("receivingsupplierid_id", supplierPk);
		else if (obj.getDynamicObject("receivingsupplierid") != null
				&& !obj.getDynamicObject("receivingsupplierid").getString("bizfunction").contains("3"))
			obj.set("receivingsupplierid", null);
		if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("4")
				&& obj.getDynamicObject("deliversupplierid") == null)
			obj.set("deliversupplierid_id", supplierPk);
		else if (obj.getDynamicObject("deliversupplierid") != null
				&& !obj.getDynamicObject("deliversupplierid").getString("bizfunction").contains("4"))
			obj.set("deliversupplierid", null);
		// An existing status is kept; only a null one takes defaultSupSatus.
		if (obj.getDynamicObject("supplier_status") == null)
			obj.set("supplier_status", defaultSupSatus);
	}
}
