/*
 * Builds the SQL text that lists the supplier sites of one supplier master visible to a given
 * organisation, with names in the JVM's default locale.
 */
package kd.bd.master.util;

import java.util.Locale;

public class MasterQuerySiteSql {
    /**
     * 获取地点下拉基础资料查询SQL
     *
     * @param fsupmasterid 基础主档
     * @param useOrg 当前组织/使用组织
     * @return 查询SQL
     */
    public static String getSupplierSiteQuerySql(String fsupmasterid, String useOrg ){
        // 单引号转义，防止SQL注入
        fsupmasterid = String.valueOf(fsupmasterid).replace("'", "''");
        // Doubling single quotes keeps each value inside its quoted literal; a null argument
        // becomes the text null.
        useOrg = String.valueOf(useOrg).replace("'", "''");
        StringBuilder sb = new StringBuilder();

        // First branch: sites created by the organisation itself, whose name row's flocaleid must
        // equal the default Locale text, such as zh_CN.
        sb.append(" select t1.fid,t1.fnumber,t2.fname,t1.faddress,t1.fbizfunction,t1.fenable,t1.fcreateorgid,t1.fuseorgid ");
        sb.append(" from t_bd_suppliersite t1 ");
        sb.append(" left join t_bd_suppliersite_l t2 on t1.fid = t2.fid ");
        sb.append(" where t1.fsupmasterid ='");
        sb.append(fsupmasterid);
        sb.append("' and t2.flocaleid ='");
        sb.append(Locale.getDefault());
        sb.append("' and t1.fcreateorgid='");
        sb.append(useOrg);
        sb.append("' ");
        // Second branch: sites assigned to the organisation by another creating organisation,
        // taken from usage rows that have no matching exclusion row; UNION also drops rows that
        // appear in both branches.
        sb.append("union  select t1.fid,t1.fnumber,t3.fname,t1.faddress,t1.fbizfunction,t1.fenable,t1.fcreateorgid,t2.fuseorgid ");
        sb.append(" from t_bd_suppliersite t1 ");
        sb.append(" left join( ");
        sb.append(" select b.fuseorgid,b.fdataid,b.fcreateorgid,b.fadminorgid,b.fctrlstrategy,b.fisassign,b.fassignorgid ");
        sb.append(" from t_bd_suppliersiteusereg b where (select count(1) as num from t_bd_suppliersiteexc a where a.fuseorgid = b.fuseorgid ");
        sb.append(" and a.fdataid=b.fdataid and a.fcreateorgid=b.fcreateorgid) = 0 ");
        sb.append(" )t2 on t1.fid = t2.fdataid ");
        sb.append(" inner join t_bd_suppliersite_l t3 on t1.fid = t3.fid ");
        sb.append(" where t2.fisassign='1' and t2.fcreateorgid !=t2.fuseorgid and t1.fsupmasterid ='");
        sb.append(fsupmasterid);
        sb.append("' and t3.flocaleid ='");
        sb.append(Locale.getDefault());
        sb.append("' and t2.fuseorgid='");
        sb.append(useOrg);
        sb.append("' ");
        return sb.toString();
    }
}
