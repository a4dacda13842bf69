/*
 * Static helpers that turn list-filter input into SQL fragments appended to a caller's
 * StringBuffer. getFuzzyQuery and appearNumber split the search-box text into field names and
 * search text. getQueryString appends the fixed fragments in a set order, then hands the LIKE part
 * to getLikeQueryString.
 */
package kd.bd.master.util;

import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

/**
 * @描述: 字符串处理工具类
 */

public class CharacterHandleUtil {
	/**
	 * 拼接基础查询条件及模糊查询条件
	 */
	public static void getQueryString(String enableStr,String supplierIdStr,
									  String numberStr,String[] conditions,
									  String nameStr,String queryStr,StringBuffer sql){
		
		// Each fragment begins with " and ", so any mix can follow a WHERE clause. Null or empty
		// fragments are skipped.
		if (StringUtils.isNotEmpty(enableStr)) {
			sql.append(enableStr);
		}
		if (StringUtils.isNotEmpty(supplierIdStr)) {
			sql.append(supplierIdStr);
        }
		if (StringUtils.isNotEmpty(numberStr)) {
			sql.append(numberStr);
        }
		if (StringUtils.isNotEmpty(nameStr)) {
			sql.append(nameStr);
        }
		
		// Null or empty conditions means no search text was split off.
		if(conditions != null && conditions.length > 0){
			getLikeQueryString(conditions,queryStr,sql);
		}
        
	}

	
	/**
	 * 获取SQL语句(like)
	 */
	public static void getLikeQueryString(String[] conditions,
										  String queryStr,
										  StringBuffer sql){
		// 单引号转义，防止SQL注入
		String safeQuery = queryStr == null ? null : queryStr.replace("'", "''");
		// With one field, "abc" becomes and t1.fnumber like '%abc%'. A null queryStr would append
		// the text null.
		if(conditions.length == 1){
			for(String condition : conditions){
				if ("number".equals(condition)) {
					sql.append(" and t1.fnumber like '%");
					sql.append(safeQuery) ;
					sql.append("%'") ;
				}
				if ("name".equals(condition)) {
					sql.append(" and t3.fname like '%") ;
					sql.append(safeQuery) ;
					sql.append("%'") ;
				}
				
			}
			
		}else{
			// With several fields, the number clause opens a parenthesis and the name clause
			// closes it, giving and (t1.fnumber like '%x%' or t3.fname like '%x%'). The
			// parentheses balance only when both names appear with number first.
			for(String condition : conditions){
				if ("number".equals(condition)) {
					sql.append(" and (t1.fnumber like '%") ;
					sql.append(safeQuery) ;
					sql.append("%'");
				}
				if ("name".equals(condition)) {
					sql.append(" or t3.fname like '%") ;
					sql.append(safeQuery) ;
					sql.append("%')");
				}
		
			}
		}
		
	}
	
	
	/**
     * 模糊查询：把查询栏输入的内容转换为
     * conditions(编码、名称设置等)和querStr(查询内容)
     * @param likeStr 查询栏输入的内容
     * @param separator 分隔符
     * @return 查询条件和查询内容的数组
     */
    public static String[] getFuzzyQuery(String likeStr,String separator) {
        int count = appearNumber(likeStr, separator);
        String[] strAll;
        // "number#a#b" counts 2 and gives ["number", "a#b"], so the search text may itself contain
        // the separator.
        if (count > 1) { // 分隔符出现多次时只按第一个分隔符拆分
            strAll = new String[] { likeStr.substring(0, likeStr.indexOf(separator)), likeStr.substring(likeStr.indexOf(separator) + 1, likeStr.length())};
        } else {
            // split takes a regex; "#" has no special meaning there.
            strAll = likeStr.split(separator);
        }
        return strAll;
    }

 
    /**
     * 统计子串出现次数
     * @param srcText 源字符串
     * @param findText 要查找的子串
     * @return 子串在源字符串中出现的次数
     */
    public static int appearNumber(String srcText, String findText) {
        int count = 0;
        int start = 0;
        // The search resumes after each match, so matches don't overlap: "aa" in "aaa" counts 1.
        while ((start = srcText.indexOf(findText, start)) != -1) {
        start = start + findText.length();
        count++;
        }
        return count;
    }
    
    
    /**
     * 获取用户有效性(单个或多个查询条件,使用范围为生效,失效)
     * @param qf 查询过滤器
     * @return 用户有效性查询条件
     */
    public static String getEnableString (QFilter qf){
    	String value = String.valueOf(qf.getValue());
    	String enableStr;
		// For "in", the text between the first '[' and the first ']' becomes the IN list, so a
		// value printing as [1, 0] gives IN (1, 0). Any other operator compares with the quoted
		// value.
		if ("in".equals(qf.getCP())) {
			value = value.substring(value.indexOf('[') + 1,
			    value.indexOf(']'));
			enableStr = " and t1.fenable IN ("+ value + ")";
		} else {
			enableStr = " and t1.fenable ='" + value + "'";
		}
		return enableStr;
    }

}
