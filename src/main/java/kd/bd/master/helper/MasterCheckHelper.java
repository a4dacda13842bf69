/*
 * Forwards person and other-data checks to a MatserCheckInf delegate and returns each result in a
 * fresh list of ErrorVo. Every method skips the delegate for null or empty input and returns an
 * empty list instead. A delegate must be supplied through the one-argument constructor before
 * checking non-empty input.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bd.master.inf.MatserCheckInf;
import kd.bd.master.vo.ErrorVo;
import kd.bos.entity.ExtendedDataEntity;

public class MasterCheckHelper {
	
	/**
	 * Set only by the one-argument constructor and null otherwise.
	 */
	private MatserCheckInf matserCheckInf;
	
	public MasterCheckHelper(MatserCheckInf matserCheckInf){
		this.matserCheckInf = matserCheckInf;
	}
	
	/**
	 * Leaves the delegate null, so only null or empty input can be checked.
	 */
	public MasterCheckHelper(){}
	
	/**
	 * @deprecated
	 * @see #checkPersonData(List, String)
	 */
	@Deprecated
	public List<ErrorVo> checkPersonData(List<ExtendedDataEntity> dataEntities) {
		List<ErrorVo> result = new ArrayList<ErrorVo>();
        // For null or empty input the delegate is never called.
        if(dataEntities != null && dataEntities.size() > 0){
            result.addAll(this.matserCheckInf.checkPersonData(dataEntities));
        }
		return result;
	}
	
	/**
	 * @deprecated
	 * @see #checkOtherData(List, String)
	 */
	@Deprecated
	public List<ErrorVo> checkOtherData(List<ExtendedDataEntity> dataEntities) {
		List<ErrorVo> result = new ArrayList<ErrorVo>();
        if(dataEntities != null && dataEntities.size() > 0){
            result.addAll(this.matserCheckInf.checkOtherData(dataEntities));
        }
		return result;
	}
	
	/**
	 * The op value reaches the delegate unchanged, and its errors are copied into a new list the
	 * caller may modify.
	 */
	public List<ErrorVo> checkPersonData(List<ExtendedDataEntity> dataEntities, String op) {
		List<ErrorVo> result = new ArrayList<ErrorVo>();
        if(dataEntities != null && dataEntities.size() > 0){
            result.addAll(this.matserCheckInf.checkPersonData(dataEntities, op));
        }
		return result;
	}
	
	public List<ErrorVo> checkOtherData(List<ExtendedDataEntity> dataEntities, String op) {
		List<ErrorVo> result = new ArrayList<ErrorVo>();
        if(dataEntities != null && dataEntities.size() > 0){
            result.addAll(this.matserCheckInf.checkOtherData(dataEntities, op));
        }
		return result;
	}
	

}
