/*
 * Saves, queries and deletes customer addresses in bd_address and wraps each outcome in an
 * ApiResult. Save and delete run the platform's named operations and join any failure messages
 * into one semicolon-separated text.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 地址服务类
 */
public class AddressServiceHelper {

	private final static Log logger = LogFactory.getLog(AddressServiceHelper.class);

	/**
	 * 新增客户地址
	 * 
	 * @param customerAddressDatas 地址数据集合
	 * @return 保存结果
	 */
	public static ApiResult saveCustomerAddress(List<DynamicObject> customerAddressDatas) {
		StringBuilder sb = new StringBuilder();

		// A null or empty list fails before any work is done.
		if (customerAddressDatas == null || customerAddressDatas.size() == 0) {
			return ApiResult.fail(ResManager.loadKDString("请传入需要保存的客户地址数据。", "AddressServiceHelper_1", "bd-master-business", new Object[0]));
		}

		List<DynamicObject> datas = new ArrayList<>(customerAddressDatas.size());

		for (DynamicObject customerAddress : customerAddressDatas) {
			if (customerAddress.getDynamicObject("customer") == null) {
				sb.append("number:").append(customerAddress.getString("number"))
						.append(ResManager.loadKDString("对应地址关联的客户不存在。", "AddressServiceHelper_2", "bd-master-business", new Object[0]));
			} else {
				datas.add(customerAddress);
			}

		}

		// Validation is all-or-nothing: if even one address lacks a customer, nothing is saved and
		// the result lists the numbers of every such address.
		if (customerAddressDatas.size() != datas.size()) {
			return ApiResult.fail(sb.toString());
		}

		try {
			OperationResult result = OperationServiceHelper.executeOperate("save", "bd_address",
					datas.toArray(new DynamicObject[datas.size()]), OperateOption.create());

			if (result.isSuccess()) {
				return ApiResult.success(datas);
			} else {
				// On failure, every error or validation message is joined, each followed by ';'.
				List<IOperateInfo> errorInfoList = result.getAllErrorOrValidateInfo();

				for (IOperateInfo ipinfo : errorInfoList) {
					sb.append(ipinfo.getMessage()).append(';');
				}
				return ApiResult.fail(sb.toString());
			}

		} catch (Exception e) {
			// Exceptions thrown by the save are logged and returned as an exception result rather
			// than rethrown.
			logger.error(e);
			return ApiResult.ex(e);
		}

	}

	/**
	 * 根据查询条件，查询到符合条件的客户地址
	 * 
	 * @param qfs 查询条件
	 * @return 查询到符合条件的客户地址
	 */
	public static Map<Object, DynamicObject> getCustomerAddress(List<QFilter> qfs) {
		// The delivery-address condition is added to the caller's own list, so a list reused
		// across calls keeps gaining copies of it.
		QFilter qf = new QFilter("isdeliveryaddress", "=", "1");
		qfs.add(qf);
			
		Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("bd_address", qfs.toArray(new QFilter[qfs.size()]));

		return datas;
	}

	/**
	 * 根据Id，删除指定客户地址
	 * 
	 * @param ids 客户地址id
	 * @return 删除结果
	 */
	public static ApiResult deleteCustomerAddress(List<Long> ids) {
		StringBuilder sb = new StringBuilder();

		if (ids == null || ids.size() == 0) {
			return ApiResult.fail(ResManager.loadKDString("请传入需要删除的客户地址的id集合。", "AddressServiceHelper_3", "bd-master-business", new Object[0]));
		}

		OperateOption op = OperateOption.create();
		op.setVariableValue("ischeck", "false");
		OperationResult result = OperationServiceHelper.executeOperate("delete", "bd_address",
				ids.toArray(new Long[ids.size()]), op);

		if (result.isSuccess()) {
			// Success returns the same ids that were passed in.
			return ApiResult.success(ids);
		} else {
			List<IOperateInfo> errorInfoList = result.getAllErrorOrValidateInfo();

			for (IOperateInfo ipinfo : errorInfoList) {
				sb.append(ipinfo.getMessage()).append(';');
			}

			return ApiResult.fail(sb.toString());
		}
	}
}
