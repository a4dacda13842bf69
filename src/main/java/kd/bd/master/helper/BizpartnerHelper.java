/*
 * Keeps business-partner records ("bd_bizpartner") in step with the customer and supplier records
 * that point at them. On save, saveBizPartner either matches each new row to a stored partner or
 * creates a partner numbered by the code rule. It reloads and overwrites the partners of existing
 * rows, then saves every collected partner in one "save" operation. For deletes, prepareOperParams
 * must run before the operation to snapshot each row's partner into the OperationContext parameter
 * map; dealWithBizPartner reads that snapshot afterwards to delete unused partners or strip the
 * caller's role digit. The instance methods relink customers or suppliers to another partner
 * through SQL on master ids and then adjust role strings on both partners.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.StringUtils;

public class BizpartnerHelper {
    private static final Log log = LogFactory.getLog(BizpartnerHelper.class);
    private static final String PROP_ID = "id";
    private static final String PROP_BIZPARTNER = "bizpartner";
    /**
     * The partnerrole value is a comma-wrapped list of single-digit roles such as ",1,2,". In this
     * class "1" goes with bd_supplier and "2" with bd_customer, and "," stands for a partner with
     * no role.
     */
    private static final String PROP_PARTNERROLE = "partnerrole";

    /**
     * 保存商务伙伴数据
     *
     * @param newBizPartnerdatas 首次保存的数据实体
     * @param oldBizPartnerdatas 修改时存在的数据实体
     */
    public static void saveBizPartner(List<DynamicObject> newBizPartnerdatas, List<DynamicObject> oldBizPartnerdatas) throws KDBizException {
        // Newly created and reloaded existing partners go into this one list so that a single save
        // operation writes them all together.
        List<DynamicObject> bizparners = new ArrayList<DynamicObject>();
        // The trace span closes before the save operation below, so it times only the matching and
        // preparation work.
        try (TraceSpan span = Tracer.create("BizpartnerHelper", "saveBizPartner");) {

            //传入的新增数据不为空的情况
            if (newBizPartnerdatas.size() > 0) {
                // One code-rule number is requested per new row, and row i is later given
                // codes[i], so the array is indexed in parallel with newBizPartnerdatas.
                String[] codes = getCodeRuleNumber(newBizPartnerdatas);
                bizparners.addAll(saveBizPartner(newBizPartnerdatas, codes));
            }

            //传入的修改数据不为空的情况
            if (oldBizPartnerdatas.size() > 0) {
                //验证存在的商务伙伴方法
                log.info("save bizpartner saveExitBizPartner");
                // Existing rows are not matched by name; their partner is found from the id they
                // already carry and is overwritten with the row's current values.
                bizparners.addAll(saveExitBizPartner(oldBizPartnerdatas));
            }
        }

        //更新或新增商务伙伴数据

        if (bizparners.size() > 0) {
            // New partners and modified existing ones are written in one batch, so a validation
            // failure on any of them fails the whole call.
            OperationResult operationResult = OperationServiceHelper.executeOperate(
                    "save",
                    "bd_bizpartner",
                    bizparners.toArray(new DynamicObject[bizparners.size()]),
                    OperateOption.create());

            log.info("save bizpartner result:" + operationResult.isSuccess());

            // Every error or validation message is joined into one exception text. For example,
            // messages "A" and "B" give "bizpartner save error:A B ".
            if (!operationResult.isSuccess()) {
                List<IOperateInfo> errorInfoList = operationResult.getAllErrorOrValidateInfo();
                StringBuilder error = new StringBuilder("bizpartner save error:");

                for (IOperateInfo ori : errorInfoList) {
                    error.append(ori.getMessage());
                    error.append(' ');
                }
                throw new KDBizException(error.toString());
            }
        }
    }

    /**
     * 获取已经存在的商务伙伴
     *
     * @param oldBizPartnerdatas
     * @return
     */
    public static List<DynamicObject> saveExitBizPartner(List<DynamicObject> oldBizPartnerdatas) {

        //获取存在的商务伙伴
        Map<Long, DynamicObject> map = new HashMap(oldBizPartnerdatas.size());
        // Rows are keyed by the partner id they carry, whether the field holds a loaded object or
        // a bare Long. pk stays 0 when the field is null or of another type. If two rows carry the
        // same partner, only the later row is kept.
        for (DynamicObject ed : oldBizPartnerdatas) {
            Long pk = 0L;
            if (ed.get(PROP_BIZPARTNER) != null && ed.get(PROP_BIZPARTNER) instanceof DynamicObject) {
                DynamicObject bizparterDyn = ed.getDynamicObject(PROP_BIZPARTNER);
                pk = bizparterDyn.getLong(PROP_ID);
            } else if (ed.get(PROP_BIZPARTNER) != null && ed.get(PROP_BIZPARTNER) instanceof Long) {
                pk = ed.getLong(PROP_BIZPARTNER);
            }
            map.put(pk, ed);
        }

        //查询商务伙伴
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("bd_bizpartner");
        // Partners are loaded in one call for all keys. A key that the load does not return, such
        // as 0, simply yields no output entry.
        DynamicObject[] bizpartnerDatas = BusinessDataServiceHelper.load(map.keySet().toArray(new Object[map.size()]), dt);

        //设置商务伙伴的相关数据
        List<DynamicObject> bizpartners = new ArrayList<DynamicObject>();
        if (bizpartnerDatas != null && bizpartnerDatas.length > 0) {
            // The list is recreated only to size it to the loaded count; an empty or null load
            // result leaves the empty list to be returned.
            bizpartners = new ArrayList(bizpartnerDatas.length);

            for (DynamicObject exitBizpartner : bizpartnerDatas) {
                // bizpartnerSetValue finds the source row through the loaded partner's id, which
                // is the same key used to build the map above.
                bizpartners.add(bizpartnerSetValue(map, exitBizpartner));
            }
        }

        return bizpartners;
    }

    /**
     * @param newBizPartnerdatas
     * @param codes
     * @return
     */
    private static List<DynamicObject> saveBizPartner(List<DynamicObject> newBizPartnerdatas, String[] codes) {
        // New rows are split three ways: no stored partner with the same name, a same-name partner
        // whose codes match, or same-name partners that all differ. Only the middle case reuses a
        // stored partner; the other two create one.
        DynamicObject bizpartner = null;
        DynamicObject data = null;
        List<DynamicObject> bizpartners = new ArrayList<DynamicObject>();
        Map<Long, DynamicObject> map = new HashMap<Long, DynamicObject>();

        //设置商务伙伴
        List<String> names = newBizPartnerdatas.stream().map(ex -> ex.getLocaleString("name").getLocaleValue()).collect(Collectors.toList());
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("name", "in", names));
        Map<Object, DynamicObject> queryBizpartners = BusinessDataServiceHelper.loadFromCache("bd_bizpartner", filters.toArray(new QFilter[filters.size()]));
        // Stored partners are grouped by name because several may share a name and must then be
        // told apart by their codes and type.
        Map<String, List<DynamicObject>> bizpartnerNames = new HashMap<>();

        if (!queryBizpartners.isEmpty() && queryBizpartners.size() > 0) {
            for (Map.Entry<Object, DynamicObject> dm : queryBizpartners.entrySet()) {
                if (!bizpartnerNames.containsKey(dm.getValue().getLocaleString("name").getLocaleValue())) {
                    List<DynamicObject> objs = new ArrayList<>(1);
                    objs.add(dm.getValue());
                    bizpartnerNames.put(dm.getValue().getLocaleString("name").getLocaleValue(), objs);
                } else {
                    List<DynamicObject> objs = bizpartnerNames.get(dm.getValue().getLocaleString("name").getLocaleValue());
                    objs.add(dm.getValue());
                    bizpartnerNames.put(dm.getValue().getLocaleString("name").getLocaleValue(), objs);
                }
            }
        }

        for (int i = 0; i < newBizPartnerdatas.size(); i++) {
            data = newBizPartnerdatas.get(i);

            //新增情况下 判断数据库存在相同的数据不生成商务伙伴,利用map存放相关id
            String name = data.getLocaleString("name").getLocaleValue();
            String type = data.getString("type");

            // With no stored partner of this name, a new partner is built from codes[i]. The row's
            // bizpartner field is pointed at it so the caller's row is linked once the partner is
            // saved.
            if (bizpartnerNames.isEmpty() || bizpartnerNames.size() == 0
                    || bizpartnerNames.get(name) == null
                    || bizpartnerNames.get(name).size() == 0) {
                log.info("createBizpartner codes:" + codes.length + " i:" + i);
                bizpartner = createBizpartner(codes, data, i);
                data.set(PROP_BIZPARTNER, bizpartner);
                bizpartners.add(bizpartner);
                continue;
            }

            // 这里可能存在多条数据根据上面设置的规则
            List<DynamicObject> datas = bizpartnerNames.get(name);
            if (datas != null && datas.size() > 0) {
                boolean flag = false;
                for (DynamicObject dm : datas) {
                    // For every type except "4", a match needs equal societycreditcode,
                    // tx_register_no and type. For type "4", it needs the same type and an equal
                    // idno. The first matching stored partner wins.
                    if (!"4".equals(type) && data.getString("societycreditcode").equals(dm.getString("societycreditcode")) && data.getString("tx_register_no").equals(dm.getString("tx_register_no")) && data.getString("type").equals(dm.getString("type"))) {
                        // On a match the stored partner's id is recorded in both the map and the
                        // row. For example, a row named "Acme" matching stored partner 1001 gives
                        // map {1001 → row} and bizpartner_id 1001, and that partner is later
                        // reloaded and overwritten from the row.
                        map.put(Long.valueOf(dm.getPkValue().toString()), data);
                        data.set("bizpartner_id", Long.valueOf(dm.getPkValue().toString()));
                        flag = true;
                        break;
                    } else if ("4".equals(type) && type.equals(dm.getString("type")) && data.getString("idno").equals(dm.getString("idno"))) {
                        map.put(Long.valueOf(dm.getPkValue().toString()), data);
                        data.set("bizpartner_id", Long.valueOf(dm.getPkValue().toString()));
                        flag = true;
                        break;
                    }
                }

                // Stored partners share the name but none matched on codes, so a separate partner
                // is created rather than merging different entities.
                if (!flag) {
                    bizpartner = createBizpartner(codes, data, i);
                    data.set(PROP_BIZPARTNER, bizpartner);
                    bizpartners.add(bizpartner);
                }

            } else {
                log.info("createBizpartner codes:" + codes.length + " i:" + i);
                bizpartner = createBizpartner(codes, data, i);
                data.set(PROP_BIZPARTNER, bizpartner);
                bizpartners.add(bizpartner);
            }
        }

        //获取相同商务伙伴
        if (!map.isEmpty() && map.size() > 0) {
            // Matched partners are reloaded and filled from their rows here, after the loop, so
            // each stored partner is loaded only once even if it was matched earlier in the batch.
            bizpartners.addAll(getBizpartner(map));
        }

        return bizpartners;
    }

    /**
     * 获取存在的商务伙伴
     *
     * @param map
     * @return
     */
    public static List<DynamicObject> getBizpartner(Map<Long, DynamicObject> map) {
        //查询商务伙伴
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("bd_bizpartner");
        // This follows the same load-and-copy path as saveExitBizPartner; the map keys are partner
        // ids and the values are the rows that supply the new field values.
        DynamicObject[] exitBizpartners = BusinessDataServiceHelper.load(map.keySet().toArray(new Object[map.size()]), dt);

        //设置商务伙伴的相关数据
        List<DynamicObject> bizpartners = new ArrayList<>();
        if (exitBizpartners != null && exitBizpartners.length > 0) {
            bizpartners = new ArrayList(exitBizpartners.length);
            for (DynamicObject exitBizpartner : exitBizpartners) {
                bizpartners.add(bizpartnerSetValue(map, exitBizpartner));
            }
        }

        return bizpartners;
    }


    /**
     * 设置商务伙伴的数据
     *
     * @param map
     * @param exitBizpartner
     * @return
     */
    public static DynamicObject bizpartnerSetValue(Map<Long, DynamicObject> map, DynamicObject exitBizpartner) {
        // obj is the customer or supplier row stored under this partner's id. Its fields are
        // copied onto the partner, with a few row fields renamed on the way.
        DynamicObject obj = map.get(exitBizpartner.getLong(PROP_ID));

        exitBizpartner.set("name", obj.get("name"));
        exitBizpartner.set("simplename", obj.get("simplename"));
        exitBizpartner.set("type", obj.get("type"));
        exitBizpartner.set("country", obj.get("country"));
        // Row fields prefixed bizpartner_ go to the partner's plain address, phone and fax fields.
        exitBizpartner.set("address", obj.get("bizpartner_address"));
        exitBizpartner.set("linkman", obj.get("linkman"));
        exitBizpartner.set("phone", obj.get("bizpartner_phone"));
        exitBizpartner.set("fax", obj.get("bizpartner_fax"));
        exitBizpartner.set("societycreditcode", obj.get("societycreditcode"));
        exitBizpartner.set("tx_register_no", obj.get("tx_register_no"));
        exitBizpartner.set("artificialperson", obj.get("artificialperson"));
        exitBizpartner.set("internal_company", obj.get("internal_company"));
        exitBizpartner.set("picturefield", obj.get("picturefield"));
        exitBizpartner.set("regcapital", obj.get("regcapital"));
        exitBizpartner.set("establishdate", obj.get("establishdate"));
        exitBizpartner.set("businessterm", obj.get("businessterm"));
        exitBizpartner.set("businessscope", obj.get("businessscope"));
        exitBizpartner.set("idno", obj.get("idno"));
        exitBizpartner.set("postal_code", obj.get("postal_code"));
        exitBizpartner.set("admindivision", obj.get("admindivision"));
        exitBizpartner.set("url", obj.get("url"));
        exitBizpartner.set("duns", obj.get("duns"));
        exitBizpartner.set("curegcapital", obj.get("curegcapital"));
        // A supplier row adds role "1" to the partner. The role string is rewritten only when it
        // equals one of the four listed values, so ",2,3," becomes ",1,2,3," and "," becomes
        // ",1,". Any other string, including one that already holds 1, is left as it is.
        if ("bd_supplier".equals(obj.getDataEntityType().getName())) {
            if (",2,".equals(exitBizpartner.getString(PROP_PARTNERROLE))) {
                exitBizpartner.set(PROP_PARTNERROLE, ",1,2,");
            }
            if (",3,".equals(exitBizpartner.getString(PROP_PARTNERROLE))) {
                exitBizpartner.set(PROP_PARTNERROLE, ",1,3,");
            }
            if (",2,3,".equals(exitBizpartner.getString(PROP_PARTNERROLE))) {
                exitBizpartner.set(PROP_PARTNERROLE, ",1,2,3,");
            }
            if (",".equals(exitBizpartner.getString(PROP_PARTNERROLE))) {
                exitBizpartner.set(PROP_PARTNERROLE, ",1,");
            }
        }
        // A customer row adds role "2" in the same exact-match way. For example, ",1,3," becomes
        // ",1,2,3," and "," becomes ",2,".
        if ("bd_customer".equals(obj.getDataEntityType().getName())) {
            if (",1,".equals(exitBizpartner.getString(PROP_PARTNERROLE))) {
                exitBizpartner.set(PROP_PARTNERROLE, ",1,2,");
            }
            if (",3,".equals(exitBizpartner.getString(PROP_PARTNERROLE))) {
                exitBizpartner.set(PROP_PARTNERROLE, ",2,3,");
            }
            if (",1,3,".equals(exitBizpartner.getString(PROP_PARTNERROLE))) {
                exitBizpartner.set(PROP_PARTNERROLE, ",1,2,3,");
            }
            if (",".equals(exitBizpartner.getString(PROP_PARTNERROLE))) {
                exitBizpartner.set(PROP_PARTNERROLE, ",2,");
            }
        }
        return exitBizpartner;
    }


    /**
     * Builds an unsaved partner from one new row. The caller must save it; this method only fills
     * fields and draws an id.
     */
    public static DynamicObject createBizpartner(String[] codes, DynamicObject data, int i) {

        DynamicObject bizpartner = BusinessDataServiceHelper.newDynamicObject("bd_bizpartner");
        // The generated id is also used as masterid, so a newly created partner is its own master
        // record.
        long id = DB.genLongId("T_BD_BIZPARTNER");
        bizpartner.set("id", id);
        bizpartner.set("masterid", id);
        bizpartner.set("enable", "1");
        bizpartner.set("status", "C");
        bizpartner.set("creator", data.get("creator"));
        bizpartner.set("createtime", TimeServiceHelper.now());
        // codes[i] is used when the code rule produced a non-empty number, otherwise the row's own
        // number. When codes is non-empty, i must be a valid index into it.
        if (codes != null && codes.length != 0 && !StringUtils.isEmpty(codes[i]))
            bizpartner.set("number", codes[i]);
        else {
            bizpartner.set("number", data.getString("number"));
        }
        bizpartner.set("name", data.get("name"));
        bizpartner.set("simplename", data.get("simplename"));
        bizpartner.set("type", data.get("type"));
        bizpartner.set("country", data.get("country"));
        bizpartner.set("address", data.get("bizpartner_address"));
        bizpartner.set("linkman", data.get("linkman"));
        bizpartner.set("phone", data.get("bizpartner_phone"));
        bizpartner.set("fax", data.get("bizpartner_fax"));
        bizpartner.set("societycreditcode", data.get("societycreditcode"));
        bizpartner.set("tx_register_no", data.get("tx_register_no"));
        bizpartner.set("artificialperson", data.get("artificialperson"));
        bizpartner.set("internal_company", data.get("internal_company"));
        bizpartner.set("picturefield", data.get("picturefield"));
        bizpartner.set("postal_code", data.get("postal_code"));
        bizpartner.set("regcapital", data.get("regcapital"));
        bizpartner.set("establishdate", data.get("establishdate"));
        bizpartner.set("businessterm", data.get("businessterm"));
        bizpartner.set("businessscope", data.get("businessscope"));
        bizpartner.set("idno", data.get("idno"));
        bizpartner.set("admindivision", data.get("admindivision"));
        bizpartner.set("url", data.get("url"));
        bizpartner.set("duns", data.get("duns"));
        bizpartner.set("curegcapital", data.get("curegcapital"));
        // The row's entity name decides the flag and the starting role. A row of any other entity
        // type gets neither, so its partner has no partnerrole set here.
        if ("bd_customer".equals(data.getDataEntityType().getName())) {
            bizpartner.set("iscustomer", Boolean.TRUE);
            bizpartner.set(PROP_PARTNERROLE, ",2,");
        }
        if ("bd_supplier".equals(data.getDataEntityType().getName())) {
            bizpartner.set("issupplier", Boolean.TRUE);
            bizpartner.set(PROP_PARTNERROLE, ",1,");
        }
        return bizpartner;
    }

    /**
     * 获取编码规则
     *
     * @param newBizPartnerdatas
     * @return
     */
    private static String[] getCodeRuleNumber(List<DynamicObject> newBizPartnerdatas) {
        // The blank partner is never saved; it only gives the code rule an object to evaluate when
        // producing numbers.
        DynamicObject bizpartner = BusinessDataServiceHelper.newDynamicObject("bd_bizpartner");

        // Numbers are drawn in one batch for the login organisation, with the count equal to the
        // number of new rows.
        String[] batchNumber = CodeRuleServiceHelper.getBatchNumber("bd_bizpartner", bizpartner, RequestContext.get().getLoginOrg(), newBizPartnerdatas.size());
        log.info("batchNumber:" + batchNumber.length);

        return batchNumber;
    }

    /**
     * 准备'bd_bizpartner'后续动作所需参数
     *
     * @param e             操作事件
     * @param entityName    表名
     * @return
     */
    public static OperationContext prepareOperParams(BeforeOperationArgs e, String entityName) {
        OperationContext operContext = new OperationContext();
        DynamicObject[] dataEntities = e.getDataEntities();
        // With no rows, an empty context is returned, and dealWithBizPartner will find no
        // parameter map and return early.
        if(dataEntities == null) {
            return operContext;
        }
        //准备参数
        List<Object> partnerIds = new ArrayList<>(dataEntities.length);
        for(int i = 0; i < dataEntities.length; i++) {
            DynamicObject dataEntity = dataEntities[i];
            DynamicObject bizPartner = dataEntity.getDynamicObject("bizpartner");
            // Rows without a partner contribute 0L, which matches no stored partner, so the list
            // stays one entry per row.
            Object partnerId = bizPartner == null ? 0L : bizPartner.getPkValue();
            partnerIds.add(partnerId);
        }

        try(TraceSpan span = Tracer.create("BizpartnerHelper", "prepareOperParams");){
            // Only id, number and partnerrole are loaded; partnerrole is the only value the later
            // cleanup reads and rewrites.
            DynamicObject[] partnerArr = BusinessDataServiceHelper.load("bd_bizpartner",
                    "id, number, partnerrole",
                    new QFilter[] { new QFilter("id", "in", partnerIds)});
            Map<String, Object> operParamsMap = operContext.getParameter();

            // A fresh context may return no parameter map, so one is created and attached before
            // use.
            if(operParamsMap == null) {
                operParamsMap = new HashMap<>(partnerArr.length);
                operContext.setParameter(operParamsMap);
            }

            for(DynamicObject partner : partnerArr) {
                // Partners are keyed by the String form of their primary key, which is exactly how
                // bizPartnerPreProcessing rebuilds the lookup key.
                operParamsMap.put(String.valueOf(partner.getPkValue()), partner);
            }
        }

        return operContext;
    }
    /**
     * 处理bd_bizpartner, 当对应的空间组织数据已删除时的场景
     *
     * @param afterOperArgs     操作事件
     * @param operContext       Map参数
     * @param entityName        表名
     * @param partnerRoleNumber 业务对象的商务伙伴类型
     */
    public static void dealWithBizPartner(AfterOperationArgs afterOperArgs, OperationContext operContext, String entityName, String partnerRoleNumber){
        // Every failure in the cleanup is caught and logged, so problems with partners never
        // surface to the operation that triggered them.
        try {
            DynamicObject[] dataEntities = afterOperArgs.getDataEntities();
            if(dataEntities == null) {
                log.info("BizpartnerHelper.dealWithBizPartner, dataEntities is null");
                return;
            }

            // The map must have been filled by prepareOperParams before the operation; without it
            // no partner is touched.
            Map<String, Object> operParamsMap = operContext.getParameter();
            if(operParamsMap == null || operParamsMap.isEmpty()) {
                log.info("BizpartnerHelper.dealWithBizPartner, operParamsMap is null");
                return;
            }

            Set<Long> needDelBizPartnerIdSet = new HashSet<>(dataEntities.length);
            Set<DynamicObject> needUpdBizPatnerEntitySet = new HashSet<>(dataEntities.length);

            // This fills the two sets: partners whose only role belongs to this entity go to the
            // delete set, and the others go to the update set after their role string has been
            // edited.
            bizPartnerPreProcessing(dataEntities, operParamsMap, entityName, partnerRoleNumber,
                    needDelBizPartnerIdSet, needUpdBizPatnerEntitySet);
            //删除商务伙伴
            if(!needDelBizPartnerIdSet.isEmpty()) {
                try(TraceSpan span = Tracer.create("BizpartnerHelper", "batch delete partner");){
                    int needDelBizPartnerIdSetSize = needDelBizPartnerIdSet.size();
                    log.info("BizpartnerHelper batch delete bd_bizpartner " + needDelBizPartnerIdSetSize + " record");

                    // The delete runs as a platform operation with no option. Its outcome and
                    // messages are only logged; a failed delete does not stop the role updates
                    // below.
                    OperationResult delResult = OperationServiceHelper.executeOperate("delete", "bd_bizpartner",
                            needDelBizPartnerIdSet.toArray(), null);
                    List<String> errInfo = delResult.getAllErrorOrValidateInfo()
                            .stream()
                            .map(IOperateInfo::getMessage)
                            .collect(Collectors.toList());
                    log.info("BizpartnerHelper batch delete bd_bizpartner " + needDelBizPartnerIdSetSize
                            + " record, result: " + delResult.isSuccess() + ":" + errInfo
                            + ", delBizPartnerId:" + needDelBizPartnerIdSet);
                }
            }
            //更新商务伙伴
            if(!needUpdBizPatnerEntitySet.isEmpty()) {
                try (TraceSpan span = Tracer.create("BizpartnerHelper", "batch update partner role");) {
                    int needUpdBizPatnerEntitySetSize = needUpdBizPatnerEntitySet.size();
                    log.info("BizpartnerHelper batch update BizPartner " + needUpdBizPatnerEntitySetSize + " record");

                    // Role changes are written directly with an update of the edited objects,
                    // without running a save operation.
                    SaveServiceHelper.update(needUpdBizPatnerEntitySet.toArray(new DynamicObject[needUpdBizPatnerEntitySetSize]));
                }
            }
        } catch (Exception e) {
            log.error(entityName + " BizpartnerHelper.dealWithBizPartner exception", e);
        }
    }

    /**
     * 商务伙伴预处理
     *
     * @param dataEntities
     * @param operParamsMap
     * @param entityName
     * @param partnerRoleNumber
     * @param needDelBizPartnerIdSet
     * @param needUpdBizPatnerEntitySet
     */
    private static void bizPartnerPreProcessing(DynamicObject[] dataEntities, Map<String, Object> operParamsMap, String entityName, String partnerRoleNumber, Set<Long> needDelBizPartnerIdSet, Set<DynamicObject> needUpdBizPatnerEntitySet) {

        //查询对应的商务伙伴是否有其他供应商/客户/金融供应商在使用
        Map<Long, Boolean> bizPartnerInUsedMap = queryBizPartnerInUsedMap(operParamsMap, entityName);

        for(int i = 0; i < dataEntities.length; i++) {
            DynamicObject bizPartnerEntity = dataEntities[i].getDynamicObject(PROP_BIZPARTNER);
            // A row without a partner looks up "0", which prepareOperParams does not store from a
            // loaded partner, so such rows fall through the null check below.
            String bizPartnerId = (bizPartnerEntity == null ? "0" : String.valueOf(bizPartnerEntity.getPkValue()));
            Object bizPartner = operParamsMap.get(bizPartnerId);
            DynamicObject bizPartnerDyn = bizPartner instanceof DynamicObject ? (DynamicObject)bizPartner : null;

            if(bizPartnerDyn != null) {
                String partnerRole = bizPartnerDyn.getString(PROP_PARTNERROLE);
                // A partner with no role string is left as it is; there is no role to remove.
                if(StringUtils.isEmpty(partnerRole)) {
                    continue;
                }

                Long bizPartnerIdKey = Long.valueOf(String.valueOf(bizPartnerDyn.getPkValue()));
                // If any record of entityName still references this partner, it is kept unchanged.
                if(bizPartnerInUsedMap.get(bizPartnerIdKey) != null) {
                    //该业务伙伴有其他供应商/客户/金融供应商在使用
                    continue;
                }

                // Splitting ",1,2," gives ["", "1", "2"]. Empty pieces and the caller's role are
                // then filtered out to see whether any other role remains.
                String[] roleArr = partnerRole.split(",");
                if(roleArr.length > 0) {
                    //删除业务伙伴上的对应商务伙伴类型, 或者删除伙伴本身
                    List<String> notCurEntityRoleList = Arrays.stream(roleArr)
                            .filter(r -> !"".equals(r) && !partnerRoleNumber.equals(r))
                            .collect(Collectors.toList());
                    // For example, with partnerRoleNumber "1", ",1," leaves nothing, so the
                    // partner is deleted, while ",1,2," leaves ["2"] and only the role is removed.
                    boolean onlyCurEntityRole = (notCurEntityRoleList.size() == 0);

                    if(onlyCurEntityRole) {
                        //删除业务伙伴本身
                        needDelBizPartnerIdSet.add(bizPartnerIdKey);
                    } else {
                        //删除业务伙伴上的对应商务伙伴类型
                        bizPartnerDyn.set(PROP_PARTNERROLE, partnerRole.replace(partnerRoleNumber + ",", ""));
                        needUpdBizPatnerEntitySet.add(bizPartnerDyn);
                    }
                }
            }
        }
    }

    /**
     * 查询对应的商务伙伴是否有其他供应商/客户/金融供应商在使用
     *
     * @param operParamsMap 相关参数
     * @param entityName 操作数据的单据名
     * @return Map<Long, Boolean>
     */
    private static Map<Long, Boolean> queryBizPartnerInUsedMap(Map<String, Object> operParamsMap, String entityName) {
        // Ids are taken from the partners that prepareOperParams stored; values that are not
        // DynamicObject are skipped.
        List<Long> bizPartnerIdList = new ArrayList<>(operParamsMap.size());
        for(Object bizPartner : operParamsMap.values()) {
            DynamicObject bizPartnerEntity = bizPartner instanceof DynamicObject ? (DynamicObject)bizPartner : null;
            if(bizPartnerEntity != null) {
                bizPartnerIdList.add(bizPartnerEntity.getLong("id"));
            }
        }

        try(TraceSpan span = Tracer.create("BizpartnerHelper", "queryBizPartnerInUsedMap-loadFromCache");) {
            // Only id and bizpartner are read for records of the operated entity that still point
            // at one of the partners.
            Map<Object, DynamicObject> idObjMap = BusinessDataServiceHelper.loadFromCache(entityName, "id,bizpartner",
                    new QFilter[] { new QFilter("bizpartner", "in", bizPartnerIdList)});
            Map<Long, Boolean> bizPartnerInUsedMap = new HashMap<>(idObjMap.size());
            for(DynamicObject customerSupplier : idObjMap.values()) {
                // Any returned record marks its partner as in use; a partner with no entry in the
                // result counts as unused.
                bizPartnerInUsedMap.put(customerSupplier.getDynamicObject(PROP_BIZPARTNER).getLong("id"), Boolean.TRUE);
            }

            return bizPartnerInUsedMap;
        }
    }

    /**
     * 客户供应商删除校验引用，对应的商务伙伴是否被其它业务对象(生命周期以外)的基础资料字段，或者任务对象(生命周期以外)的基础资料字段引用
     * @param dataEntities 操作数据
     * @return Map<Object, String>
     */
    public static Map<Object, String> bizpartnerReferenceChecking(ExtendedDataEntity[] dataEntities) {
        // The result maps the row's primary key to a ready-made message; rows without a blocking
        // reference get no entry.
        Map<Object, String> result = new HashMap<>(16);

        //获取商务伙伴id
        Set<Object> bizpartnerIds = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity extDataEntity : dataEntities) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            DynamicObject bizpartner = dataEntity.getDynamicObject("bizpartner");
            if (bizpartner != null) {
                bizpartnerIds.add(bizpartner.getPkValue());
            }
        }

        //排除客户、供应商、金融供应商的引用
        List<String> ignoreRefEntityIds = new LinkedList<>();
        ignoreRefEntityIds.add("bd_customer");
        ignoreRefEntityIds.add("bd_supplier");
        ignoreRefEntityIds.add("bd_malsupplier");

        //批量检测引用
        Map<Object, BaseDataCheckRefrenceResult> checkRefrenced = BaseDataRefrenceHelper.checkRefrenced(
                "bd_bizpartner", bizpartnerIds.toArray(new Object[bizpartnerIds.size()]),
                ignoreRefEntityIds, null, null);
        // With no reference result at all, an empty map is returned, meaning every row may be
        // deleted.
        if (checkRefrenced == null || checkRefrenced.isEmpty()) {
            return result;
        }
        for (ExtendedDataEntity extDataEntity : dataEntities) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            DynamicObject bizpartner = dataEntity.getDynamicObject("bizpartner");
            // Rows without a partner look up 0L, which was never sent to the check, so they get no
            // message.
            Object bizpartnerId = bizpartner == null ? 0L : bizpartner.getPkValue();
            BaseDataCheckRefrenceResult refCheckResult = checkRefrenced.get(bizpartnerId);

            // Only the first reference reported for the partner is named in the message, by the
            // referencing entity's display name and field name.
            if (refCheckResult != null && refCheckResult.isRefence()) {
                //存在引用
                String billName = getRefBillName(refCheckResult);
                String fieldName = getRefFieldName(refCheckResult);

                String checkingMsg = String.format(ResManager.loadKDString("存在引用不能被删除，“%1$s”的字段“%2$s”引用了商务伙伴。",
                        "BizpartnerHelper_1", "bd-master-business"), billName, fieldName);
                result.put(dataEntity.getPkValue(), checkingMsg);
            }
        }
        return result;
    }

    /**
     * 获取引用单据的显示名称
     * @param refrenceCheckResult
     * @return String
     */
    private static String getRefBillName(BaseDataCheckRefrenceResult refrenceCheckResult) {
        // The referencing entity key is turned into its metadata so the message can show a display
        // name instead of a key.
        MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceCheckResult.getRefenceKey().getRefEntityKey());
        return refMainType.getDisplayName().toString();
    }

    /**
     * 获取引用对象的字段显示名称
     * @param refrenceCheckResult
     * @return String
     */
    private static String getRefFieldName(BaseDataCheckRefrenceResult refrenceCheckResult) {
        MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceCheckResult.getRefenceKey().getRefEntityKey());

        // The raw column name is the fallback when no field of the referencing entity matches.
        String fieldName = refrenceCheckResult.getRefenceKey().getRefCol();
        for (IDataEntityProperty property : refMainType.getAllFields().values()) {
            // A field matches when its alias equals the referencing column, ignoring case.
            if (property instanceof IFieldHandle
                    && kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(property.getAlias(),
                    refrenceCheckResult.getRefenceKey().getRefCol())) {
                fieldName = ((IFieldHandle)property).getDisplayName().toString();
                break;
            }
            // A multi-select base-data field stores its references in a separate table under
            // column fbasedataid. It is found by comparing the referencing table with the
            // property's alias.
            if (property instanceof MulBasedataProp
                    && kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(refrenceCheckResult.getRefenceKey().getRefCol(), "fbasedataid")
                    && kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(refrenceCheckResult.getRefenceKey().getRefTable(), ((MulBasedataProp)property).getAlias())) {
                fieldName = ((MulBasedataProp)property).getDisplayName().toString();
                break;
            }
        }
        return fieldName;
    }


    /**
     * 业务对象使用商务伙伴的删除引用校验开关
     * @return boolean
     */
    public static boolean isEnablePartnerRefCheck() {
        // Both switches come from application parameter set "15", read through the cache.
        Map<String, Object> sysParamMap = MasterDataHelper.loadAppParameterFromCache("15");

        Object enablePartnerRefCheck = sysParamMap.get("enablepartnerrefcheck");
        log.info("isEnablePartnerRefCheck=" + enablePartnerRefCheck);

        // The check is on only when the parameter is a Boolean true; a missing or non-Boolean
        // value counts as off.
        return enablePartnerRefCheck instanceof Boolean && (boolean)enablePartnerRefCheck;
    }

    /**
     * 是否启用商务伙伴标识
     * @return boolean
     */
    public static boolean isEnablepartner() {
        Map<String, Object> sysParamMap = MasterDataHelper.loadAppParameterFromCache("15");

        Object enablepartner = sysParamMap.get("enablepartner");
        log.info("enablepartner=" + enablepartner);
        // This switch defaults the other way: a missing parameter counts as enabled, while a
        // present non-Boolean value counts as disabled.
        if (enablepartner != null) {
            return enablepartner instanceof Boolean && (boolean)enablepartner;
        }
        return true;
    }


    /**
     * 将客户关联到指定的商务伙伴
     *
     * @param ids 需要更新的客户id集
     * @param id  需要更新的商务伙伴id
     */
    public void updateCustomerBizPartner(List<Long> ids, Long id) {
        log.info("需要更新的客户id集:"+ids+"需要更新的商务伙伴id:"+id);
        // The statement ends in "in(" because excuteUpdate appends one placeholder per master id
        // and the closing bracket.
        StringBuilder updateSql = new StringBuilder("update t_bd_customer set fbizpartnerid = ? where Fmasterid in(");

        excuteUpdate(ids, id, updateSql,"bd_customer");
    }

    /**
     * 将供应商关联到指定的商务伙伴
     *
     * @param ids 需要更新的供应商id集
     * @param id  需要更新的商务伙伴id
     */
    public void updateSupplierBizPartner(List<Long> ids, Long id) {

        log.info("需要更新的供应商id集:"+ids+"需要更新的商务伙伴id:"+id);
        StringBuilder updateSql = new StringBuilder("update t_bd_supplier set fbizpartnerid = ? where Fmasterid in(");

        excuteUpdate(ids, id, updateSql, "bd_supplier");
    }

    /**
     * 执行更新
     *
     * @param ids
     * @param id
     * @param updateSql
     * @param type
     */
    private void excuteUpdate(List<Long> ids, Long id, StringBuilder updateSql, String type) {
        // The target partner is loaded first; if it does not exist, nothing is relinked and no
        // error is raised.
        DynamicObject bizpartner = BusinessDataServiceHelper.loadSingle("bd_bizpartner", new QFilter[]{new QFilter("id", "=", id)});

        if(bizpartner==null){
            log.info("传入的id查询数据库后，商务伙伴不存在。");
            return;
        }

        List<Object> masterDatas = null;
        Set<Object> bizpaetnerIdSet = null;
        Map<Long,Long> supplierdataMap=new HashMap<>();
        Map<Long,Long> customerdataMap=new HashMap<>();

        //供应商的商务伙伴
        Map<Long,DynamicObject> supBizPartnerMap=new HashMap<>();
        //客户的商务伙伴
        Map<Long,DynamicObject> cusBizPartnerMap=new HashMap<>();



        if ("bd_supplier".equals(type)) {
            DynamicObject[] supplierList = BusinessDataServiceHelper.load("bd_supplier", "id,masterid,bizpartner"
                    , new QFilter[]{new QFilter("id", "in", ids)});
            masterDatas=new ArrayList<>(supplierList.length);
            bizpaetnerIdSet=new HashSet<>(supplierList.length);
            for(DynamicObject supplier:supplierList){
                Long masterid = supplier.getLong("masterid");
                DynamicObject bpn = supplier.getDynamicObject("bizpartner");

                // A record with masterid 0 or with no partner is only logged; the condition below
                // leaves it out of the update.
                if(masterid==0){
                    log.info("供应商id："+supplier.getPkValue()+"的供应商数据masterid=0");
                }

                if(bpn==null){
                    log.info("供应商id："+supplier.getPkValue()+"的商务伙伴数据为空");
                }

                // Each eligible record adds its master id to the SQL parameters, and its old
                // partner to the sets used later to decide which old partners lose a role.
                if (bpn != null && masterid!=0) {
                    //主数据id
                    masterDatas.add(masterid);
                    //商务伙伴id
                    bizpaetnerIdSet.add(bpn.getPkValue());
                    // These maps are keyed by the old partner id. If several suppliers share one
                    // old partner, the last supplier's id is kept.
                    supplierdataMap.put(bpn.getLong("id"),supplier.getLong("id"));
                    supBizPartnerMap.put(bpn.getLong("id"),bpn);
                }
            }
        } else if ("bd_customer".equals(type)) {
            DynamicObject[] customerList = BusinessDataServiceHelper.load("bd_customer", "id,masterid,bizpartner"
                    , new QFilter[]{new QFilter("id", "in", ids)});
            masterDatas=new ArrayList(customerList.length);
            bizpaetnerIdSet=new HashSet<>(customerList.length);
            for(DynamicObject customer:customerList){
                Long masterid = customer.getLong("masterid");
                DynamicObject bpn = customer.getDynamicObject("bizpartner");

                if(masterid==0){
                    log.info("客户id："+customer.getPkValue()+"的客户数据masterid=0");
                }

                if(bpn==null){
                    log.info("客户id："+customer.getPkValue()+"的商务伙伴数据为空");
                }

                if (bpn != null &&  masterid!=0) {
                    //主数据id
                    masterDatas.add(masterid);
                    //商务伙伴id
                    bizpaetnerIdSet.add(bpn.getPkValue());
                    //将客户与商务伙伴添加到map中，找到需要删除伙伴标识的商务伙伴集合
                    customerdataMap.put(bpn.getLong("id"),customer.getLong("id"));
                    cusBizPartnerMap.put(bpn.getLong("id"),bpn);
                }
            }
        }



        // Nothing is updated when no record had both a partner and a master id.
        if(masterDatas!=null && masterDatas.size()>0){
            // The update runs in a required transaction. Any throwable marks it for rollback and
            // is rethrown as KDBizException, so the role changes below are skipped.
            try(TXHandle h = TX.required(this.getClass().getName())) {
                try {
                    // params[0] binds the new partner id and the rest bind master ids. For
                    // example, two master ids give "... in(?,?)" with params [id, m1, m2].
                    Object[] params=new Object[masterDatas.size()+1];
                    params[0]=id;
                    for(int i=0;i<masterDatas.size();i++){
                        updateSql.append("?,");
                        params[i+1]=masterDatas.get(i);
                    }
                    // The trailing comma left by the placeholder loop is removed before the
                    // bracket is closed.
                    updateSql.deleteCharAt(updateSql.length() - 1);
                    updateSql.append(')');
                    DB.execute(DBRoute.basedata,updateSql.toString(), params);
                }catch (Throwable e){
                    h.markRollback();
                    log.error(e.getMessage());
                    throw new KDBizException(e.getMessage());
                }
            }

            //判断是否已存在角色,没有则添加角色
            String partnerRole = bizpartner.getString(this.PROP_PARTNERROLE);
            if("bd_supplier".equals(type) && !partnerRole.contains("1")){
                //更新匹配到的商务伙伴伙伴角色
                bizpartner.set(this.PROP_PARTNERROLE,this.getSortString(partnerRole,"1"));
            }else if("bd_customer".equals(type) && !partnerRole.contains("2")){
                bizpartner.set(this.PROP_PARTNERROLE,this.getSortString(partnerRole,"2"));
            }

            //更新商务伙伴
            OperationResult operationResult = OperationServiceHelper.executeOperate(
                    "save",
                    "bd_bizpartner",
                    new DynamicObject[] {bizpartner},
                    OperateOption.create());
            if(!operationResult.isSuccess()){
                log.error("保存商务伙伴失败。"+operationResult.getAllErrorInfo());
            }else{

                //更新伙伴角色
                DynamicObject[] updateBizpartnerDatas=null;
                if ("bd_supplier".equals(type)) {
                    // After relinking, suppliers still pointing at any old partner are reloaded to
                    // see which old partners are still in use.
                    DynamicObject[] suppliers = BusinessDataServiceHelper.load("bd_supplier", "id,masterid,bizpartner"
                            , new QFilter[]{new QFilter("bizpartner", "in", bizpaetnerIdSet)});

                    // When no supplier still uses any old partner, all of them are reloaded and
                    // lose role "1".
                    if(suppliers==null || suppliers.length==0) {
                        DynamicObject[] bizpartners = BusinessDataServiceHelper.load("bd_bizpartner", "id,partnerrole"
                                , new QFilter[]{new QFilter("id", "in", bizpaetnerIdSet)});

                        updateBizpartnerDatas=removePartnerRole(bizpartners,"1");
                    }else{
                        // Otherwise only the old partners that no remaining supplier references
                        // lose role "1"; flag is reset after each partner.
                        List<DynamicObject> updateBizpartners=new ArrayList<>(suppliers.length);
                        boolean flag=false;
                        for(Map.Entry<Long,Long> entry:supplierdataMap.entrySet()){
                            for(DynamicObject supplier:suppliers){
                                Long bizpartnerId = supplier.getDynamicObject("bizpartner").getLong("id");
                                if(entry.getKey().equals(bizpartnerId)){
                                    flag=true;
                                    break;
                                }
                            }
                            if(!flag){
                                updateBizpartners.add(supBizPartnerMap.get(entry.getKey()));
                            }
                            flag=false;

                        }
                        updateBizpartnerDatas=removePartnerRole(updateBizpartners.toArray(new DynamicObject[updateBizpartners.size()]),"1");
                    }
                }else if ("bd_customer".equals(type)) {
                    // The customer branch mirrors the supplier branch, using customers and role
                    // "2".
                    DynamicObject[] customers = BusinessDataServiceHelper.load("bd_customer", "id,masterid,bizpartner"
                            , new QFilter[]{new QFilter("bizpartner", "in", bizpaetnerIdSet)});
                    if(customers==null || customers.length==0) {
                        DynamicObject[] bizpartners = BusinessDataServiceHelper.load("bd_bizpartner", "id,partnerrole"
                                , new QFilter[]{new QFilter("id", "in", bizpaetnerIdSet)});

                        updateBizpartnerDatas=removePartnerRole(bizpartners,"2");
                    }else{
                        List<DynamicObject> updateBizpartners=new ArrayList<>(customers.length);
                        boolean flag=false;
                        for(Map.Entry<Long,Long> entry:customerdataMap.entrySet()){
                            for(DynamicObject customer:customers){
                                Long bizpartnerId = customer.getDynamicObject("bizpartner").getLong("id");
                                if(entry.getKey().equals(bizpartnerId)){
                                    flag=true;
                                    break;
                                }
                            }
                            if(!flag){
                                updateBizpartners.add(cusBizPartnerMap.get(entry.getKey()));
                            }
                            flag=false;
                        }
                        updateBizpartnerDatas=removePartnerRole(updateBizpartners.toArray(new DynamicObject[updateBizpartners.size()]),"2");
                    }

                }

                // updateBizpartnerDatas stays null only when the type was neither supplier nor
                // customer.
                if(updateBizpartnerDatas!=null){
                    OperationResult op = OperationServiceHelper.executeOperate("save", "bd_bizpartner",
                            updateBizpartnerDatas,
                            OperateOption.create());
                    if(!op.isSuccess()){
                        log.error("更新商务伙伴伙伴角色失败。"+op.getAllErrorInfo());
                    }
                }
            }

        }
    }

    private String getSortString(String partnerRole,String newStringValue) {
        // Role pieces are joined without commas, the new role is appended, and the characters are
        // sorted and rewrapped. For example, ",2,3," plus "1" gives "231", sorted "123", and
        // finally ",1,2,3,".
        String[] arr = partnerRole.split(",");
        StringBuilder sb = new StringBuilder();
        StringBuilder newsb=new StringBuilder();
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                sb.append(arr[i]);
            }
        }
        sb.append(newStringValue);
        char[] chars = sb.toString().toCharArray();
        Arrays.sort(chars);
        char[] newchars=new String(chars).toCharArray();
        newsb.append(',');

        for(int i=0;i<newchars.length;i++){
            newsb.append(newchars[i]);
            newsb.append(',');
        }
        return newsb.toString();
    }


    /**
     * 更新商务伙伴伙伴角色类型
     * @param bizpartners
     * @param removedRole
     */
    private DynamicObject[] removePartnerRole(DynamicObject[] bizpartners,String removedRole) {

        log.info("removePartnerRole bizpartners:"+bizpartners.length+"removedRole:"+removedRole);

        for (DynamicObject bizpatner : bizpartners) {
            String partnerRole = bizpatner.getString(this.PROP_PARTNERROLE);
            // Each partner's roles are split and the removed role's pieces dropped, then the rest
            // is rebuilt like getSortString. For example, ",1,2," without "1" gives ",2,", and
            // ",1," without "1" gives ",".
            String[] arr = partnerRole.split(",");
            StringBuilder sb = new StringBuilder();
            StringBuilder newsb=new StringBuilder();
            if (arr != null && arr.length > 0) {
                for (int i = 0; i < arr.length; i++) {
                    if(!arr[i].equals(removedRole)){
                        sb.append(arr[i]);
                    }
                }
                char[] chars = sb.toString().toCharArray();
                Arrays.sort(chars);
                char[] newchars=new String(chars).toCharArray();
                newsb.append(',');
                for(int i=0;i<newchars.length;i++){
                    newsb.append(newchars[i]);
                    newsb.append(',');
                }
                bizpatner.set(this.PROP_PARTNERROLE,newsb.toString());
            }
        }
        // The same array is returned, with each partner's role string edited in place.
        return bizpartners;
    }
}
