/*
 * Builds the SQL text for a supplier-site list, where each row's name is taken in the current
 * language. The query is the union of two selects. The first covers sites whose creating org is
 * also the using org. The second covers sites reached through a usage-registration subquery that
 * keeps a registration only when no exclusion row shares its use org, data id and create org.
 * getSupListDataSql turns the QFilter list into SQL fragments, appends the same fragments to both
 * halves through CharacterHandleUtil.getQueryString, then sorts by number and name.
 */
package kd.bd.master.service;

import java.util.List;

import kd.bd.master.inf.MatserListInf;
import kd.bd.master.util.CharacterHandleUtil;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

/**
 * @描述: 供应商数据列表
 */

public class SupplierListService implements MatserListInf{
	/**
	 * First half of the union. The localized name falls back to t1.fname when it is null, empty or
	 * a single space. The string ends inside an open quote after flocaleid, so the language code
	 * and a closing quote must follow directly.
	 */
	private static final String QUERY_SQL1= "select t1.fid,t1.fnumber as fnumber,"+
									  			"case when t3.fname is null then t1.fname "+
									  			"when t3.fname='' then t1.fname "+
									  			"when t3.fname=' ' then t1.fname "+
									  			"else t3.fname "+
									  			"end as fname,"+
											    "t1.fcreateorgid as fcreateorgid,"+
									  			"t1.fuseorgid as fuseorgid,"+
											    "t1.fenable as fenable,"+
									  			"t1.fstatus,t1.Fsupplierid,t1.fsupmasterid from t_bd_suppliersite t1 "+
									  			"inner join t_bd_suppliersite_l t3 on t1.fid = t3.fid where t1.fcreateorgid=t1.fuseorgid"+
									  			" and t3.flocaleid ='";
	
	/**
	 * Second half: org columns come from the registration subquery t2. The later not-null checks
	 * on t2 drop unmatched left-join rows. Like the first half, it ends inside an open locale
	 * literal.
	 */
	private static final String QUERY_SQL2=		" union select t1.fid,t1.fnumber as fnumber,"+
										  			"case when t3.fname is null then t1.fname "+
										  			"when t3.fname=''  then t1.fname "+
										  			"when t3.fname=' ' then t1.fname "+
										  			"else t3.fname "+
										  			"end as fname,"+
												    "t2.fcreateorgid as fcreateorgid ,"+
												    "t2.fuseorgid as fuseorgid, "+
												    " t1.fenable as fenable,"+
										  			"t1.fstatus,t1.Fsupplierid,t1.fsupmasterid from t_bd_suppliersite t1  left join "+
										  			"(select b.fuseorgid,b.fdataid,b.fcreateorgid,b.fadminorgid,b.fctrlstrategy,b.fisassign,b.fassignorgid  from "+
										   			"t_bd_suppliersiteusereg b where"+
										   			"(select count(1) as num from t_bd_suppliersiteexc a where a.fuseorgid = b.fuseorgid "+
										   			" and a.fdataid=b.fdataid and a.fcreateorgid=b.fcreateorgid) = 0)"+
										  			" t2 on t1.fid = t2.fdataid "+
										  			" inner join t_bd_suppliersite_l t3 on t1.fid = t3.fid where t2.fcreateorgid is not null and "+ 
										  			"t2.fuseorgid is not null and t3.flocaleid ='";

	@Override
	public String getListDataSql(List<QFilter> qfs, String useOrgPk) {
		return this.getSupListDataSql(qfs, useOrgPk);
	}
	
	
	/**
	 * 供应商列表查询SQL
	 * @param qfs：查询过滤器
	 * @param useOrgPk：未指定组织过滤时使用的组织ID
	 * @return 查询SQL
	 */
	private String getSupListDataSql(List<QFilter> qfs,String useOrgPk){
		String enableStr = null,supplierIdStr = null,likeStr= null;
        String[] conditions = null,strAll = null;
        Object orgStr = null;
        String numberStr = null,nameStr = null; 
        String queryStr = "";
        
        // With no current language this falls back to "zh_CN". The appended quote closes the
        // literal left open by each constant, giving for example zh_CN'.
        String lang = (Lang.get() == null ? "zh_CN" : String.valueOf(Lang.get()))+ "'";

        // Each recognised property sets one fragment, and a later filter on the same property
        // overwrites an earlier one. Any other property is ignored.
        if(qfs!=null&&qfs.size()>0){
        	for(QFilter qf : qfs){
        		if("enable".equals(qf.getProperty())){
        			 enableStr = CharacterHandleUtil.getEnableString(qf);
                 }else if("supplier.id".equals(qf.getProperty())){
                     // Single quotes in the value are doubled before it is wrapped in quotes, so
                     // O'Neil becomes 'O''Neil'.
                     supplierIdStr = " and t1.fsupplierid ='"+String.valueOf(qf.getValue()).replace("'", "''")+"'";
                 }else if("userorg.id".equals(qf.getProperty())){
                	 // Kept as the raw value and later appended without quotes to both halves.
                	 orgStr = qf.getValue();
                 }else if("number".equals(qf.getProperty())){
                     // Prefixes the filter's own string form with "f".
                     numberStr = " and f" + qf;
                 }else if("name".equals(qf.getProperty())){
                     // 单引号转义，防止SQL注入
                     nameStr = " and t3.fname "+qf.getCP().concat("'") +String.valueOf(qf.getValue()).replace("'", "''")+ "'" ;
                 }else if("1".equals(qf.getProperty())){
                	 // Property "1" carries the search-box text. getFuzzyQuery splits it at the
                	 // first "#", so "number,name#abc" gives ["number,name", "abc"].
                	 likeStr = String.valueOf(qf.getValue());
                	 strAll = CharacterHandleUtil.getFuzzyQuery(likeStr,"#");
                 }
        	}
    
            // Only a two-part result is used. Text with no "#", or with nothing after it, yields
            // one element and no fuzzy condition.
            if(strAll != null && strAll.length==2){
            	for(int i =0; i<strAll.length;i++){
            		if(i == 0){
            			conditions = strAll[i].split(",");
            		}else if(i==1){
            			queryStr = strAll[i];
            			break;
            		}
            	}
            }
        }
            
        // Without a userorg.id filter the caller's useOrgPk applies. If both are null, neither
        // half is restricted by org.
        if(orgStr == null){
        	orgStr = useOrgPk;
        }
    
        StringBuffer sql = new StringBuffer(QUERY_SQL1+lang);
        if(orgStr != null){
            sql.append(" and t1.fcreateorgid =");
            sql.append(orgStr);
        }
        
        // getQueryString appends enableStr again, so the first half carries the enable condition
        // twice and the second half once.
        if (	StringUtils.isNotEmpty(enableStr)) {
        	sql.append(enableStr);
        }
        CharacterHandleUtil.getQueryString(enableStr,supplierIdStr,
				   numberStr, conditions, nameStr, queryStr,sql);
        
        // The second half restarts its WHERE clause, so every fragment is appended again for the
        // union to filter both halves alike.
        sql.append(QUERY_SQL2+lang); 
        
        if(orgStr != null){
            sql.append(" and t2.fuseorgid =");
            sql.append(orgStr);
        }
        
        CharacterHandleUtil.getQueryString(enableStr,supplierIdStr,
				   numberStr, conditions, nameStr, queryStr,sql);
        // UNION removes rows present in both halves, and the ORDER BY after it sorts the combined
        // result by the output aliases.
        sql.append(" order by fnumber,fname");

        return sql.toString();
	}
}
