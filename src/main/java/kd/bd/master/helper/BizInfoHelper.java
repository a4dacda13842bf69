/*
 * Copies a fixed set of business-information fields between customer and supplier records that
 * share the same business partner id and type, then saves the changed stored records.
 * updateBizInfoByNameAndType keys each incoming record as partnerId_type and first aligns records
 * within the batch. It then loads stored bd_customer and bd_supplier records matching those keys,
 * copies values into them, and saves them in one batch per entity type. Records of type "4" whose
 * entity type and name clash with another record of a different id are left out at each stage, and
 * their numbers are only logged. isEnableSyncBizInfo reads the cached application parameter for
 * the feature; the sync method itself does not check it.
 */
package kd.bd.master.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class BizInfoHelper {
    private static final Log log = LogFactory.getLog(BizInfoHelper.class);

    /**
     * 业务伙伴同步字段值信息列表（bd_customer，bd_supplier）
     */
    private static final List<String> BIZ_INFO_FIELD_LIST = Arrays.asList(
            "country", "societycreditcode", "tx_register_no", "artificialperson",
            "regcapital", "businessterm", "businessscope", "establishdate", "linkman",
            "bizpartner_phone","bizpartner_fax", "postal_code",
            "url", "admindivision", "bizpartner_address","idno","internal_company","duns","curegcapital"
    );

    /**
     * 是否启用同步业务信息参数值
     */
    public static boolean isEnableSyncBizInfo() {
        Map<String, Object> sysParamMap = MasterDataHelper.loadAppParameterFromCache("15");
        Object enableSyncBizInfo = sysParamMap.get("enablesyncbizinfo");
        log.info("isEnableSyncBizInfo=" + enableSyncBizInfo);
        // Only a Boolean true enables the sync; a missing key (null) or a value of any other type,
        // such as the string "true", yields false.
        return enableSyncBizInfo instanceof Boolean && (boolean) enableSyncBizInfo;
    }

    /**
     * 启用了同步业务信息功能，根据业务伙伴、类型匹配客户和供应商，同步通用业务信息
     *
     * @param currDataEntities  暂存当前客户、供应商Dos
     * @param operationResult   操作结果
     */
    public static void updateBizInfoByNameAndType(DynamicObject[] currDataEntities, OperationResult operationResult) {
        // The span covers the whole sync, including the nested save span, and try-with-resources
        // closes it even when a load or save throws.
        try (TraceSpan span = Tracer.create("MasterDataHelper", "updateBizInfoByNameAndType")) {
            log.info("call updateBizInfoByNameAndType, currDataEntities.length=" + currDataEntities.length);

            // 暂存当前的客户和供应商数据中，存在同名但类型是个人的数据，同步失败
            Map<String, DynamicObject> needRemoveObj = getRemoveSameNamePersonalData(currDataEntities);

            // 构建业务伙伴与类型的映射（key：业务伙伴ID_类型；val：Do）
            Map<String, DynamicObject> partnerIdTypeMap = new HashMap<>(currDataEntities.length);
            // Ids and types are collected separately because each feeds its own IN filter in the
            // queries below.
            Set<String> bizPartnerIdSet = new HashSet<>(currDataEntities.length);
            Set<String> bizPartnerTypeSet = new HashSet<>(currDataEntities.length);
            DynamicObject srcCustomer;
            DynamicObject srcSupplier;

            // When several batch records share a key, put overwrites, so the last one in array
            // order becomes the source for that key.
            for (DynamicObject dynObj : currDataEntities) {
                String key = getPartnerIdTypeKey(dynObj);
                if (!StringUtils.isBlank(key)) {
                    partnerIdTypeMap.put(key, dynObj);
                    // Keys look like "1001_1", so index 0 is the partner id and index 1 the type.
                    // The id is later parsed with Long.valueOf, which throws NumberFormatException
                    // unless it is numeric.
                    bizPartnerIdSet.add(key.split("_")[0]);
                    bizPartnerTypeSet.add(key.split("_")[1]);
                }
            }

            // This second pass aligns the batch itself. Each keyed record takes the values of the
            // last record with the same key, unless the same-name check flagged it. The source
            // record copies onto itself unchanged.
            for (DynamicObject dynObj : currDataEntities) {
                String key = getPartnerIdTypeKey(dynObj);
                if (StringUtils.isBlank(key)) {
                    continue;
                }
                 DynamicObject src = partnerIdTypeMap.get(key);
                if (src != null && needRemoveObj.get(dynObj.getString("id")) == null) {
                    setVal4BizInfo(src, dynObj);
                }
            }

            log.info("call updateBizInfoByNameAndType, bizPartnerIdSet=" + bizPartnerIdSet + ", bizPartnerTypeSet=" + bizPartnerTypeSet);

            // Both sets are filled together, so both are empty only when no record had a usable
            // key, and then nothing is queried or saved.
            if (bizPartnerIdSet.size() == 0 || bizPartnerTypeSet.size() == 0) {
                return;
            }
            // The list's toString gives "[country, societycreditcode, ...]"; removing the brackets
            // leaves a comma-separated field list after the fixed fields.
            String queryField = "id,number,name,bizpartner,type," + BIZ_INFO_FIELD_LIST.toString().replace("[", "").replace("]", "");
            log.info("call updateBizInfoByNameAndType, queryField=" + queryField);

            // 批量查询客户和供应商数据，设置字段值后批量保存
            Set<Long> bizPartnerId = bizPartnerIdSet.stream().map(Long::valueOf).collect(Collectors.toSet());
            // The two IN filters match any mix of the collected ids and types. For example, a
            // batch with keys 1001_1 and 1002_2 also loads a record with partner 1001 and type 2.
            // That record is skipped below because its key is not in partnerIdTypeMap.
            DynamicObject[] queryCustomers = BusinessDataServiceHelper.load("bd_customer", queryField,
                    new QFilter[]{new QFilter("bizpartner", "in", bizPartnerId),
                            new QFilter("type", "in", bizPartnerTypeSet)});
            DynamicObject[] querySuppliers = BusinessDataServiceHelper.load("bd_supplier", queryField,
                    new QFilter[]{new QFilter("bizpartner", "in", bizPartnerId),
                            new QFilter("type", "in", bizPartnerTypeSet)});
            log.info("call updateBizInfoByNameAndType, queryCustomers.length=" + queryCustomers.length + ", querySuppliers.length=" + querySuppliers.length);

            List<DynamicObject> needUpdCustomerBizInfoList = new LinkedList<>();
            // 暂存多个客户数据中，存在同名但类型是个人的数据，同步失败
            DynamicObject[] data4CustomerChecking = (DynamicObject[]) ArrayUtils.addAll(currDataEntities, queryCustomers);
            Map<String, DynamicObject> needRemoveCustomer = getRemoveSameNamePersonalData(data4CustomerChecking);
            for (DynamicObject targetCustomer : queryCustomers) {
                String key = getPartnerIdTypeKey(targetCustomer);
                if (StringUtils.isBlank(key)) {
                    continue;
                }
                srcCustomer = partnerIdTypeMap.get(key);
                // Only stored records whose exact key came from the batch and that were not
                // flagged are changed and queued for saving.
                if (srcCustomer != null && needRemoveCustomer.get(targetCustomer.getString("id")) == null) {
                    setVal4BizInfo(srcCustomer, targetCustomer);
                    needUpdCustomerBizInfoList.add(targetCustomer);
                }
            }

            List<DynamicObject> needUpdSupplierBizInfoList = new LinkedList<>();
            // 暂存多个供应商数据中，存在同名但类型是个人的数据，同步失败
            DynamicObject[] data4SupplierChecking = (DynamicObject[]) ArrayUtils.addAll(currDataEntities, querySuppliers);
            Map<String, DynamicObject> needRemoveSupplier = getRemoveSameNamePersonalData(data4SupplierChecking);
            for (DynamicObject targetSupplier : querySuppliers) {
                String key = getPartnerIdTypeKey(targetSupplier);
                if (StringUtils.isBlank(key)) {
                    continue;
                }
                srcSupplier = partnerIdTypeMap.get(key);
                if (srcSupplier != null && needRemoveSupplier.get(targetSupplier.getString("id")) == null) {
                    setVal4BizInfo(srcSupplier, targetSupplier);
                    needUpdSupplierBizInfoList.add(targetSupplier);
                }
            }
            log.info("call updateBizInfoByNameAndType, needUpdCustomerBizInfoList.size=" + needUpdCustomerBizInfoList.size() + ", needUpdSupplierBizInfoList.size=" + needUpdSupplierBizInfoList.size());
            try (TraceSpan ignored = Tracer.create("MasterDataHelper", "SaveServiceHelper.update")) {
                // Each save runs only for a non-empty list; loaded records that were skipped are
                // never saved.
                if (needUpdCustomerBizInfoList.size() > 0) {
                    SaveServiceHelper.update(needUpdCustomerBizInfoList.toArray(new DynamicObject[needUpdCustomerBizInfoList.size()]));
                }
                if (needUpdSupplierBizInfoList.size() > 0) {
                    SaveServiceHelper.update(needUpdSupplierBizInfoList.toArray(new DynamicObject[needUpdSupplierBizInfoList.size()]));
                }
            }

            Map<String, List<String>> errMsgMap = new HashMap<>(16);
            // Merging by id collapses a record flagged in both checks into a single entry.
            Map<String, DynamicObject> needRemoveDatas = new HashMap<>(16);
            needRemoveDatas.putAll(needRemoveCustomer);
            needRemoveDatas.putAll(needRemoveSupplier);
            // Flagged records are grouped by localized name, with each name collecting its
            // records' numbers. For example, two customers named X numbered C1 and C2 give X ->
            // [C1, C2].
            for (DynamicObject needRemoveData : needRemoveDatas.values()) {
                String name = needRemoveData.getLocaleString("name").getLocaleValue();
                String number = needRemoveData.getString("number");
                if (errMsgMap.get(name) == null) {
                    List<String> errNumbers = new LinkedList<>();
                    errNumbers.add(number);
                    errMsgMap.put(name, errNumbers);
                } else {
                    errMsgMap.get(name).add(number);
                }
            }

            if (!errMsgMap.isEmpty()) {
                StringBuilder err = new StringBuilder();
                for (Map.Entry<String, List<String>> entry : errMsgMap.entrySet()) {
                    err.append(entry.getValue().toString())
                            .append("：already open sync bizinfo，exist multiple names as")
                            .append(entry.getKey())
                            .append("and the partner type is personal, sync failed ");
                }
                // The message is only written to the log; the method then returns normally.
                log.info(err.toString());
            }
        }
    }

    /**
     * 构建批量查询的key
     */
    private static String getPartnerIdTypeKey(DynamicObject dynObj) {
        String result = "";
        if (dynObj == null) {
            return result;
        }
        // 原数据及当前数据
        DynamicObject bizPartner = dynObj.getDynamicObject("bizpartner");
        // A loaded record carries the partner as a referenced object; without it, the raw
        // bizpartner_id value is used.
        String bizPartnerId = (bizPartner != null) ? bizPartner.getString("id") : dynObj.getString("bizpartner_id");
        String bizPartnerType = dynObj.getString("type");
        // An id of "0" counts as no partner. A blank or zero id, or a blank type, gives an empty
        // key, and every caller skips empty keys.
        if (StringUtils.isBlank(bizPartnerId) || "0".equals(bizPartnerId) || StringUtils.isBlank(bizPartnerType)) {
            return result;
        }
        result = bizPartnerId + "_" + bizPartnerType;
        return result;
    }

    /**
     * 设置业务信息
     */
    private static void setVal4BizInfo(DynamicObject src, DynamicObject target) {
        // Null on either side is logged and ignored rather than thrown.
        if (src == null || target == null) {
            log.info("call setVal4BizInfo, src=" + src + ", target=" + target);
            return;
        }
        for (String bizInfoField : BIZ_INFO_FIELD_LIST) {
            // Every listed field is overwritten, even with null, so an empty source value clears
            // the target's value.
            target.set(bizInfoField, src.get(bizInfoField));
        }
    }

    /**
     * 标识同名但类型是个人的客户（供应商）数据，不做业务信息同步
     */
    private static Map<String, DynamicObject> getRemoveSameNamePersonalData(DynamicObject[] currDataEntities) {
        // 暂存当前同名不做同步业务信息的Do
        Map<String, DynamicObject> identityNameMap = new HashMap<>(currDataEntities.length);
        // 标识客户和供应商同名时，最后都不做同步业务信息的Do
        Map<String, DynamicObject> needRemoveObj = new HashMap<>(currDataEntities.length);
        for (DynamicObject dynObj : currDataEntities) {
            // 客户或供应商判断标识
            String identity = dynObj.getDataEntityType().getName();
            String name = dynObj.getLocaleString("name").getLocaleValue();
            String partnerType = dynObj.getString("type");

            // 只处理类型为个人的数据
            if (!"4".equals(partnerType)) {
                continue;
            }
            String key = identity + "_" + name;
            DynamicObject previousElement = identityNameMap.get(key);
            // The check compares against the last record seen under this key. A repeated id, such
            // as an incoming record that was also loaded, is not a clash. Example: ids 1, 2 and 3
            // with the same name flag 1 and 2 at the second record, then 2 and 3 at the third, so
            // all three are flagged.
            if (previousElement != null && !previousElement.getString("id").equals(dynObj.getString("id"))) {
                needRemoveObj.put(previousElement.getString("id"), previousElement);
                needRemoveObj.put(dynObj.getString("id"),dynObj);
            }
            identityNameMap.put(key, dynObj);
        }
        return needRemoveObj;
    }
}
