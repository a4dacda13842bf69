/*
 * Hands list-data SQL building to a supplied list interface, and reads the application's system
 * parameters from cache for the root organization; the static parameter lookup needs no instance.
 */
package kd.bd.master.helper;

import java.util.List;
import java.util.Map;

import kd.bd.master.inf.MatserListInf;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 主数据列表查询及系统参数辅助类
 */
public class MasterSiteHelper {
	
	private MatserListInf matserListInf;
	
	public MasterSiteHelper(MatserListInf matserListInf) {
		this.matserListInf=matserListInf;
	}
	
	/**
	 * Leaves the delegate unset, so getListDataSql needs the constructor that takes the interface.
	 */
	public MasterSiteHelper() {
	}

	/**
	 * 获取列表数据查询SQL
	 */
	public String getListDataSql(List<QFilter> qfs,String useOrgPk) { 
		return matserListInf.getListDataSql(qfs, useOrgPk);
	}
    public static Map<String, Object> getSystemParam() {
        AppParam appParam = new AppParam();
        appParam.setAppId("0efa1992000000ac");
        appParam.setViewType("02");
        // Looks up at the root organization with account book id 0, so the result does not depend
        // on the caller's organization.
        appParam.setOrgId(OrgUnitServiceHelper.getRootOrgId());
        appParam.setActBookId(0L);
        Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        return paramMap;
    }
}
