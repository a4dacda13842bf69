/*
 * Declares one method returning a String from QFilter conditions and useOrgPk.
 */
package kd.bd.master.inf;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface MatserListInf {
	
	public String getListDataSql(List<QFilter> qFilters,String useOrgPk);

}
