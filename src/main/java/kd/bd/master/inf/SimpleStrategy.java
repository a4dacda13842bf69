/*
 * Narrows the inherited select strategy: entries are kept unless they are link entries, and
 * base-data lookups ask for no columns.
 */
package kd.bd.master.inf;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.property.BasedataProp;

public class SimpleStrategy extends DefaultSelectStrategy {
	@Override
	public boolean filterEntryPro(EntryType pro) {
		// Exact class match, so LinkEntryType subclasses still pass.
		if (pro.getClass().equals(LinkEntryType.class)) {
			return false;
		}
		return true;
	}

	@Override
	public Set<String> getNeedColsOfBaseData(String baseDataNo) {
		return new HashSet<String>();
	}

	@Override
	public Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
		return new HashSet<String>();
	}
}
