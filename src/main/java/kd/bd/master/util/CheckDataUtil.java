/*
 * Finds duplicates among master records being saved or submitted, in two stages. The construct
 * methods compare each record with the batch so far, using caller-owned maps keyed by the creating
 * org's primary key. They add the record's number and name, or an idno*name*masterid key for
 * persons, when nothing clashes, and return ErrorVo entries otherwise. The query methods then load
 * stored records through ValidatorConstructUtil filters. They flag batch records whose values
 * match a stored record whose id is not in the batch's id list. An op of "save" picks the save
 * error codes, and any other op picks the submit codes.
 */
package kd.bd.master.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bd.master.enums.MasterUniquenessError;
import kd.bd.master.enums.QFilterType;
import kd.bd.master.vo.ErrorVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @描述: 检查校验数据
 *
 */
public class CheckDataUtil {
	/**
	 * Joins the parts of a person key. check splits on "\\*" because * is a regex metacharacter.
	 */
	private static final String CHARACTERCODE = "*";

	/**
	 * 获取新建数据中是否存在重复的数据(包含在提交时的校验)
	 * 
	 * @param ids:数据id集合
	 * @param numbers:编码集合
	 * @param names:名称集合
	 * @param extendedDataEntity:ExtendedDataEntity
	 *            当前主数据
	 * @param checkName:是否判断名称
	 * @param op:操作  
	 * @return 错误数据子集合
	 */
	public List<ErrorVo> constructExitData(List<Long> ids, Map<Object, Set<String>> numbers,
			Map<Object, Set<String>> names, ExtendedDataEntity extendedDataEntity, boolean checkName, String op) {
		List<ErrorVo> result = new ArrayList<>();
		DynamicObject data = extendedDataEntity.getDataEntity();// 获取当前需要提交的数据对象
		// The id is recorded before checking, so the query stage can drop the batch's own rows
		// from database hits.
		ids.add(data.getLong("id"));// 记录当前数据id
		constructData(numbers, names, extendedDataEntity, result, checkName, op);
		return result;
	}
	
	/**
	 * 获取个人类型提交的校验。
	 * @param numbers 编码集合
	 * @param nameAndIdnos 	姓名和身份证号集合
	 * @param extendedDataEntity 当前主数据
	 * @param op 操作
	 * @return 错误数据子集合
	 */
	public List<ErrorVo> constructPersonTypeData(Map<Object, Set<String>> numbers,Map<ExtendedDataEntity,String> nameAndIdnos,ExtendedDataEntity extendedDataEntity,String op){
		List<ErrorVo> result = new ArrayList<>();
		constructPersonTypeData(numbers, nameAndIdnos, extendedDataEntity, result, op);
		return result;
	}

    /**
	 * 保存个人参与者，检查数据是否正确
	 */
	private void constructPersonTypeData(Map<Object, Set<String>> numbers,
			Map<ExtendedDataEntity, String> nameAndIdnos,
			ExtendedDataEntity extendedDataEntity, List<ErrorVo> result,
			String op) {
		DynamicObject data = null;
		String number = null, name = null, idno = null;
		Long masterid = null;
		DynamicObject createOrg = null;
		Set<String> numberSet = null;
		Set<String> checkNumberSet = null;

		data = extendedDataEntity.getDataEntity();// 当前需打检查的数据
		number = data.getString("number");
		createOrg = data.getDynamicObject("createorg");
		name = data.getLocaleString("name").getLocaleValue();//姓名
		idno = data.getString("idno");//身份证号
		masterid = data.getLong("masterid");
		// A missing create org reports ORGNOEXIST and skips both the number and the idno checks.
		if (createOrg == null) {
			// 创建组织为空
			result.add(new ErrorVo(extendedDataEntity,
					MasterUniquenessError.ORGNOEXIST));
		} else {
			// Numbers are unique per creating org. The first record of an org creates its set, and
			// each later one either clashes or is added.
			if (numbers.containsKey(createOrg.getPkValue())) {
				checkNumberSet = numbers.get(createOrg.getPkValue());
				if (checkNumberSet.contains(number)) {
					if (op.equals("save")) {
						result.add(new ErrorVo(extendedDataEntity,
								MasterUniquenessError.ORGNUMBEREXIT));
					} else {
						result.add(new ErrorVo(extendedDataEntity,
								MasterUniquenessError.ORGNUMBEREXITSUMBIT));
					}
				}
				else {
					checkNumberSet.add(number);// 编码不重复时加入集合
				}
			} else {
				numberSet = new HashSet<String>();
				numberSet.add(number);
				numbers.put(createOrg.getPkValue(), numberSet);
			}

			// An empty idno is reported and no key is recorded, so that record is left out of the
			// later name-and-idno query.
			if (StringUtils.isEmpty(idno)) {
				result.add(new ErrorVo(extendedDataEntity,
						MasterUniquenessError.IDCARDNOEXIST));//身份证号为空
			} else if (nameAndIdnos.containsValue(idno + CHARACTERCODE + name +CHARACTERCODE+masterid)) {
				if (op.equals("save")) {
					result.add(new ErrorVo(extendedDataEntity,
							MasterUniquenessError.NAMEANDIDCARDEXIT));
				} else {
					result.add(new ErrorVo(extendedDataEntity,
							MasterUniquenessError.NAMEANDIDCARDEXITSUMBIT));
				}
			} else {
				nameAndIdnos.put(extendedDataEntity, idno + CHARACTERCODE + name + CHARACTERCODE+masterid);
			}
		}
	}
	
	/**
	 * 获取新建数据中是否存在重复的数据
	 * @param numbers:编码集合
	 * @param names:名称集合
	 * @param extendedDataEntity:ExtendedDataEntity当前主数据
	 * @param op:操作
	 * @return 错误主数据子集
	 */
	public List<ErrorVo> constructNewData(Map<Object, Set<String>> numbers,Map<Object, Set<String>> names,
			ExtendedDataEntity extendedDataEntity,String op) {
		List<ErrorVo> result = new ArrayList<>();
		// Same as constructExitData with name checking on, but no id is recorded.
		constructData(numbers, names, extendedDataEntity, result, true, op);
		return result;
	}

	/**
	 * 构建所有数据中是否存在重复（封装）
	 * @param numbers:编码集合
	 * @param names:名称集合
	 * @param extendedDataEntity:ExtendedDataEntity当前新建数据
	 * @param result:结果集
	 * @param checkName:是否判断名称
	 * @param op:OperationStatus操作
	 */
	private void constructData(Map<Object, Set<String>> numbers, Map<Object, Set<String>> names,ExtendedDataEntity extendedDataEntity, 
			List<ErrorVo> result, boolean checkName,String op) {
		DynamicObject data = null;
		String number = null, name = null;
		DynamicObject createOrg = null;
		Set<String> numberSet = null, nameSet = null, checkNumberSet = null,checkNameSet = null;

		data = extendedDataEntity.getDataEntity();// 获取当前数据
		number = data.getString("number");
		name = data.getLocaleString("name").getLocaleValue();
		createOrg = data.getDynamicObject("createorg");

		if (createOrg == null) {
			result.add(new ErrorVo(extendedDataEntity,MasterUniquenessError.ORGNOEXIST));
		} else {
			// For an org already seen, a number clash is reported first, and the name is checked
			// only when the number is new.
			if (numbers.containsKey(createOrg.getPkValue())) {
				checkNumberSet = numbers.get(createOrg.getPkValue());
				// Relies on names holding a set for every org present in numbers; the branch below
				// adds both together.
				checkNameSet = names.get(createOrg.getPkValue());
				if (checkNumberSet.contains(number)) {
					if (op.equals("save")) {//保存操作
						result.add(new ErrorVo(extendedDataEntity,MasterUniquenessError.ORGNUMBEREXIT));
					} else { //提交操作
						result.add(new ErrorVo(extendedDataEntity,MasterUniquenessError.ORGNUMBEREXITSUMBIT));
							}
				} else if (checkName && checkNameSet.contains(name)) {
					if (op.equals("save")) {
						result.add(new ErrorVo(extendedDataEntity, MasterUniquenessError.ORGNAMEEXIT));
					} else {
						result.add(new ErrorVo(extendedDataEntity, MasterUniquenessError.ORGNAMEEXITSUMBIT));
					}
				} else {
					//数据不存在，需要添加到集合中
					checkNumberSet.add(number);
					// The name is added even when checkName is false, so the set stays complete.
					checkNameSet.add(name);
				}
			} else {
				// The first record of an org seeds both sets and is never reported.
				numberSet = new HashSet<String>();
				numberSet.add(number);
				numbers.put(createOrg.getPkValue(), numberSet);

				nameSet = new HashSet<String>();
				nameSet.add(name);
				names.put(createOrg.getPkValue(), nameSet);
			}

		}
	}
	

	/**
	 * 查询分组后的重复数据
	 * @param entitykey:实体编号
	 */
	public List<ErrorVo> queryDuplicatedData(Entry<Object, Set<String>> entry,List<ExtendedDataEntity> exitDatas,
			List<Long> ids, QFilterType type, String entitykey, String propertyName, MasterUniquenessError errorType) {
		QFilter[] filters = null;
		// Each of the two listed types builds its filter from the org's collected values.
		switch (type) {
		case ExitNAME:
			filters = ValidatorConstructUtil.getNameQFilter(entry.getValue(), entry.getKey());
			break;
		case EXITNUMBER:
			filters = ValidatorConstructUtil.getNumberQFilter(entry.getValue(), entry.getKey());
			break;
		default:
			break;
		}
		
		List<ExtendedDataEntity> orgDatas = new ArrayList<>();
		// Only batch records created in this entry's org are compared.
		for (ExtendedDataEntity ex : exitDatas) {
			DynamicObject createOrg = ex.getDataEntity().getDynamicObject("createorg");
			if (createOrg != null && entry.getKey().equals(createOrg.getPkValue())) {
				orgDatas.add(ex);
			}
		}
		// Keys of the loaded map are parsed as Long ids in getErrorInfo.
		Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache(entitykey, filters);
		return getErrorInfo(orgDatas, datas, propertyName, errorType, ids);
	}
	

	/**
	 * 获取姓名和身份证号合体的校验。
	 */
	public List<ErrorVo> queryNameAndIdnoDuplicatedData(Map<ExtendedDataEntity,String> nameAndIdnos,List<Long> ids,List<ExtendedDataEntity> exitDatas,
			String entitykey, MasterUniquenessError errorType){
		List<ErrorVo> result = new ArrayList<>();
		// Runs one cache lookup per collected person key and gathers all errors.
		for(Entry<ExtendedDataEntity,String> enameAndIdno : nameAndIdnos.entrySet()){
			result.addAll(check(entitykey, errorType, enameAndIdno, exitDatas, ids));
		}
		return result;
	}

	/**
	 * 这个是对姓名，身份证校验。
	 */
	private List<ErrorVo> check(String entitykey,
			MasterUniquenessError errorType,
			Map.Entry<ExtendedDataEntity, String> enameAndIdno,
			List<ExtendedDataEntity> exitDatas, List<Long> ids) {
		 String[] arr=null;
		List<ErrorVo> result = new ArrayList<>();
		// "X1*N*5" splits into ["X1", "N", "5"]. A name containing * gives more than three parts
		// and is skipped.
		arr = enameAndIdno.getValue().split("\\"+CHARACTERCODE);
		Map<Object, DynamicObject> newDatas = null;
		if(arr!=null&&arr.length==3){
			// arr[arr.length-3] and arr[arr.length-2] are the idno and the name.
			Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache(entitykey, ValidatorConstructUtil.getNameAndIdnoQFilter(arr[arr.length-3], arr[arr.length-2]));
			String masterid =arr[arr.length-1];
			if(datas!=null&&datas.size()>0){
				newDatas = new HashMap<>(datas.size());
			   for(Entry<Object, DynamicObject> m : datas.entrySet()){
				   // Loaded records with the same masterid as the key are dropped, so they aren't
				   // counted as duplicates.
				   if(!masterid.equals(m.getValue().getString("masterid"))){
					   newDatas.put(m.getKey(), m.getValue());
				   }
			   }
			// Compares against every batch record, not only the one that owns this key.
			result.addAll(getPersonErrorInfo(exitDatas, newDatas,errorType, ids));
			}
		}
		return result;
	}

	/**
	 * 这里针对身份证和名称
	 */
	private List<ErrorVo> getPersonErrorInfo(
			List<ExtendedDataEntity> extendedDataEntitys,
			Map<Object, DynamicObject> datas, MasterUniquenessError errorType,
			List<Long> ids) {
		List<ErrorVo> result = new ArrayList<>();

		List<DynamicObject> objects = new ArrayList<>();
		//通过id排除本次数据自身
		if (ids != null && ids.size() > 0) {
			for (Entry<Object, DynamicObject> data : datas.entrySet()) {//datas中是已经在数据库存在的数据
				// Stored rows whose id is in the batch are the batch's own records and are
				// excluded. If nothing else remains, there is no duplicate.
				if (!ids.contains(Long.parseLong(data.getKey().toString()))) {
					objects.add(data.getValue());
				}
			}
			if (objects.size() == 0) {//查询到的数据均为本次数据自身，无重复
				return result;
			}
		}

		// objects is empty here only when no ids were given; then every loaded row is compared.
		if (objects.size() > 0) {//存在其他数据时逐条比对姓名和身份证号
			for (DynamicObject data : objects) {
				for (ExtendedDataEntity ex : extendedDataEntitys) {
					// Both the name and the idno must be equal strings. Each matching pair adds
					// one ErrorVo, so a record can be reported more than once.
					if (data.getString("name").equals(ex.getDataEntity().getString("name"))&&
						data.getString("idno").equals(ex.getDataEntity().getString("idno"))) {
						result.add(new ErrorVo(ex, errorType));//给出错误返回
					}
				}
			}
		} else if (datas != null && datas.size() > 0) {
			for (Entry<Object, DynamicObject> data : datas.entrySet()) {
				for (ExtendedDataEntity ex : extendedDataEntitys) {
					if (data.getValue().getString("name").equals(ex.getDataEntity().getString("name"))&&
							data.getValue().getString("idno").equals(ex.getDataEntity().getString("idno"))) {
						result.add(new ErrorVo(ex, errorType));
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取错误信息
	 * @param extendedDataEntitys:ExtendedDataEntity集合
	 * @param datas:数据集合
	 * @param propertyName:属性名
	 * @param errorType:错误信息类型
	 * @param ids:本次数据id集合
	 * @return 错误数据集合
	 */
	private List<ErrorVo> getErrorInfo(List<ExtendedDataEntity> extendedDataEntitys,Map<Object, DynamicObject> datas,
			String propertyName, MasterUniquenessError errorType, List<Long> ids) {
		List<ErrorVo> result = new ArrayList<>();

		List<DynamicObject> objects = new ArrayList<>();

		// Same exclusion rule as getPersonErrorInfo: the ids of this batch are removed from the
		// stored hits before comparing.
		if (ids != null && ids.size() > 0) {
			for (Entry<Object, DynamicObject> data : datas.entrySet()) {
				if (!ids.contains(Long.parseLong(data.getKey().toString()))) {
					objects.add(data.getValue());
				}
			}
			if (objects.size() == 0) {
				return result;
			}
		}

		if (objects.size() > 0) {
			for (DynamicObject data : objects) {
				for (ExtendedDataEntity ex : extendedDataEntitys) {
					// Compares only propertyName, so with two other stored rows sharing a batch
					// record's number, that record gets two errors.
					if (data.getString(propertyName).equals(ex.getDataEntity().getString(propertyName))) {
						result.add(new ErrorVo(ex, errorType));
					}
				}
			}
		} else if (datas != null && datas.size() > 0) {
			for (Entry<Object, DynamicObject> data : datas.entrySet()) {
				for (ExtendedDataEntity ex : extendedDataEntitys) {
					// Reached only when no ids were supplied, so every loaded row counts as
					// another record.
					if (data.getValue().getString(propertyName).equals(ex.getDataEntity().getString(propertyName))) {
						result.add(new ErrorVo(ex, errorType));
					}
				}

			}
		}
		return result;
	}

}
