/*
 * Declares checks that turn a list of extended data entities into ErrorVo lists, one for employee
 * data and one for other master data. Each check also has an overload taking an op string, and the
 * one-argument forms are deprecated.
 */
package kd.bd.master.inf;

import java.util.List;

import kd.bd.master.vo.ErrorVo;
import kd.bos.entity.ExtendedDataEntity;

public  interface MatserCheckInf {
	@Deprecated
	public  List<ErrorVo> checkPersonData(List<ExtendedDataEntity> oldDataEntitys);
	
	public  List<ErrorVo> checkPersonData(List<ExtendedDataEntity> oldDataEntitys,String op);
	
	/**
	 * @apiNote 除了员工之外的主数据检查
	 */
	@Deprecated
	public  List<ErrorVo> checkOtherData(List<ExtendedDataEntity> oldDataEntitys);
	
	public  List<ErrorVo> checkOtherData(List<ExtendedDataEntity> oldDataEntitys,String op);

}
