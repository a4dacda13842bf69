/*
 * Supports the material master record: it finds which units a material can reach through
 * conversions of type "1", narrows F7 unit and auxiliary-property pickers, disables related
 * business-info records, builds conversion rows for a sync save, and decides whether a
 * business-info view is visible. dataModifyVerification compares incoming entities with the stored
 * materials and sorts their ids into sets. The caller then passes those sets to checkReferences,
 * checkSuiteReferences, checkIsuseauxptyReferences and checkConfiguredcodeReferences, which each
 * run one batched reference query and turn every hit into an ErrorEntity. getFixedonversionList
 * turns conversions into "from-to" strings and hands them to getUnitForWardRec, which walks them
 * depth-first. Parameter readers wrap system and bill parameter caches, and the only state shared
 * across calls is the static logger.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.enums.EnableEnum;
import kd.bd.master.vo.BillParamterCkVo;
import kd.bd.master.vo.ErrorEntity;
import kd.bd.master.vo.MaterialReturnVo;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class MaterialServiceHelper {
    /**
     * Shared by static and instance methods; it records parameter maps, unit-sync progress and the
     * inputs of each visibility decision.
     */
    private static Log logger = LogFactory.getLog(MaterialServiceHelper.class);
    /**
     * checkUnitconvertPrecision returns no errors when the bill pk id is null and the entity's
     * primary key, as a string, equals this value.
     */
    public static final String NEW_NULL_FID = "0";//用于页面新建但未暂存的单据
    /**
     * isMaterialBizVisible compares the material's configproperties string with this value and
     * hides the business info on a match.
     */
    private static final String CONFIG_PROPERTIES_FEATURE = "3";//特征

    /**
     * 获取物料基本单位通过固定换算率可以到达的所有单位
     *
     * @param material
     * @return
     */
    public Set<Long> getFixedonversionList(DynamicObject material) {
        // The same type code filters both the global conversion table and the material's own entry
        // rows, so only conversions of this one type become edges.
        String convertType = "1";
        // Resolves to 0 when baseunit is null or neither a DynamicObject nor a Long, and the walk
        // then starts from unit 0.
        Long baseUnitId = getDataByType(material.get("baseunit"));
        QFilter qFilter = new QFilter("converttype", "=", convertType);
        // The cache map is keyed by primary key; only its values are used, and each contributes
        // one source unit and one destination unit.
        Map<Object, DynamicObject> unitConvs = BusinessDataServiceHelper.loadFromCache("bd_measureunitconv", "desmuid,srcmuid", new QFilter[]{qFilter});
        // Sized to the conversion count, though each conversion adds two strings, so the set may
        // grow past its initial capacity.
        Set<String> measureunitconvs = new HashSet<>(unitConvs.size());
        for (DynamicObject measureunitconv : unitConvs.values()) {
            StringBuilder conv = new StringBuilder();
            // Each conversion is stored in both directions, so the walk can travel either way; a
            // conversion from 10 to 20 yields "20-10" here and "10-20" on the next line.
            measureunitconvs.add(conv.append(getDataByType(measureunitconv.get("desmuid"))).append('-').append(getDataByType(measureunitconv.get("srcmuid"))).toString());
            StringBuilder conv2 = new StringBuilder();
            measureunitconvs.add(conv2.append(getDataByType(measureunitconv.get("srcmuid"))).append('-').append(getDataByType(measureunitconv.get("desmuid"))).toString());
        }
        // The material's own entry rows link the base unit to each row's unit, again in both
        // directions, so unsaved rows copied into the entity count as well.
        DynamicObjectCollection entrys = material.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entrys) {
            String converttypeRow = entry.getString("converttype");
            // Rows whose converttype differs from "1" are skipped, and so is a row with a null
            // converttype, because equals(null) returns false.
            if (convertType != null && !convertType.equals(converttypeRow)) {
                continue;
            }
            StringBuilder conv = new StringBuilder();
            measureunitconvs.add(conv.append(baseUnitId).append('-').append(getDataByType(entry.get("measureunitid"))).toString());
            StringBuilder conv2 = new StringBuilder();
            measureunitconvs.add(conv2.append(getDataByType(entry.get("measureunitid"))).append('-').append(baseUnitId).toString());
        }
        Set<Long> desmulist = new HashSet<>();
        // The result includes the base unit itself whenever it has any edge: with edges "1-2" and
        // "2-1", a walk from 1 adds 2, then from 2 follows "2-1" back and adds 1.
        desmulist = getUnitForWardRec(baseUnitId, measureunitconvs, desmulist);
        return desmulist;
    }

    /**
     * 循环递归获取所有到达的单位Id
     */
    private Set<Long> getUnitForWardRec(Long srcmuId, Set<String> measureunitconvs, Set<Long> desmulist) {
        // Depth-first search in which desmulist is both the visited set and the result. The
        // trailing "-" in the prefix stops unit 1 from matching "12-5". Each recursive call
        // iterates the same set, which is never modified, with its own iterator, so no concurrent
        // modification arises. Recursion depth grows with the longest chain of new units.
        String leftSrcmuId = srcmuId.toString() + "-";
        Iterator<String> iter = measureunitconvs.iterator();
        while (iter.hasNext()) {
            String measureunitconv=iter.next();
            if (!measureunitconv.startsWith(leftSrcmuId)) {
                continue;
            }
            // A string built from a negative id would split into more than two parts, and this
            // check skips it.
            String[] split =measureunitconv.split("-");
            if (split.length != 2) {
                continue;
            }
            Long unitId = Long.valueOf(split[1]);
            // This visited check ends the walk on cycles, and cycles always exist because every
            // edge is stored in both directions.
            if (desmulist.contains(unitId)) {
                continue;
            }
            desmulist.add(unitId);
            getUnitForWardRec(unitId, measureunitconvs, desmulist);
        }
        return desmulist;
    }


    /**
     * 获取基础资料的主键（兼容DynamicObject和Long）
     *
     * @param object
     * @return
     */
    public Long getDataByType(Object object) {
        // Returns 0 for null or for any type other than DynamicObject or Long. For a DynamicObject
        // it assumes the primary key is a Long; the cast throws ClassCastException otherwise.
        Long dataId = 0L;
        if (object instanceof DynamicObject) {
            DynamicObject dynamicObject = (DynamicObject) object;
            dataId = (Long) dynamicObject.getPkValue();
        } else if (object instanceof Long) {
            dataId = (Long) object;
        }
        return dataId;

    }

    /**
     * 根据物料id，禁用物料关联的所有的业务信息
     *
     * @param successPkIds
     */
    public static void updateMaterialInfo(List<Object> successPkIds) {
        // Each entity is loaded and saved in its own call, and a list with no matches leaves that
        // entity untouched. The six calls above the plan entity run without starting a transaction
        // of their own, while the plan entity runs in a new one.
        updateMaterialInfo("bd_materialinventoryinfo", successPkIds);
        updateMaterialInfo("bd_materialsalinfo", successPkIds);
        updateMaterialInfo("bd_materialpurchaseinfo", successPkIds);
        updateMaterialInfo("bd_materialmftinfo", successPkIds);
        updateMaterialInfo("bd_inspect_cfg", successPkIds);
        updateMaterialInfo("bd_materialcalinfo", successPkIds);
        updaMematerialplan("mpdm_materialplan", successPkIds);
    }

    private static void updaMematerialplan(String mpdmMaterialplan, List<Object> successPkIds) {
        // TX.requiresNew opens a transaction separate from any the caller holds, and the
        // try-with-resources closes the handle whether the save succeeds or throws.
        try (final TXHandle tx = TX.requiresNew()) {
            DynamicObject[] dots = BusinessDataServiceHelper.load(mpdmMaterialplan, "id,enable,disabler,disabledate", new QFilter[]{new QFilter("masterid", "in", successPkIds)});
            if (dots != null && dots.length > 0) {
                for (DynamicObject dot : dots) {
                    // Records that are already disabled are still rewritten, so their disabler and
                    // disable date are replaced with the current user and time.
                    dot.set("enable", "0");
                    dot.set("disabler", RequestContext.get().getUserId());
                    dot.set("disabledate", new Date());
                }
                SaveServiceHelper.update(dots);
            }
        }
    }

    private static void updateMaterialInfo(String entityType, List<Object> materialIds) {
        // Matches on masterid, so every record whose masterid is in the list is updated, whatever
        // other keys it has.
        DynamicObject[] dots = BusinessDataServiceHelper.load(entityType, "id,enable,disabler,disabledate", new QFilter[]{new QFilter("masterid", "in", materialIds)});
        if (dots != null && dots.length > 0) {
            for (DynamicObject dot : dots) {
                // Same three fields as the plan update: enable is set to "0", disabler to the
                // current request's user id, and disabledate to the current time.
                dot.set("enable", "0");
                dot.set("disabler", RequestContext.get().getUserId());
                dot.set("disabledate", new Date());
            }
            SaveServiceHelper.update(dots);
        }
    }

    /**
     * 增加品目行 可选择的单位过滤条件
     *
     * @param model
     * @param beforeF7SelectEvent
     * @param baseUnitId
     */
    public static void addAuxptyUnitbeforeF7Select(IDataModel model, BeforeF7SelectEvent beforeF7SelectEvent, Long baseUnitId) {
        FormShowParameter fsp = beforeF7SelectEvent.getFormShowParameter();
        // Only list-style F7 pickers receive the filter; any other show parameter is left
        // unchanged.
        if (fsp instanceof ListShowParameter) {
            DynamicObject material = model.getDataEntity();
            // Copies the model's current entry rows into the data entity so that rows not yet
            // saved also contribute conversion edges.
            material.set("entryentity", model.getEntryEntity("entryentity"));
            Set<Long> desmulist = new MaterialServiceHelper().getFixedonversionList(material);
            // The base unit is added explicitly because the walk only includes it when it has at
            // least one edge.
            desmulist.add(baseUnitId);
            // The picker then offers only units not already linked to the base unit; with base
            // unit 1 and a conversion 1 to 2, both 1 and 2 are hidden.
            QFilter floatconFilter = new QFilter("id", "not in", desmulist);
            ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).getListFilterParameter().getQFilters().add(floatconFilter);
        }
    }


    /**
     * 增加品目行 可选择的辅助属性过滤条件
     *
     * @param model
     * @param beforeF7SelectEvent
     */
    public static void addAuxptyInfobeforeF7Select(IDataModel model, BeforeF7SelectEvent beforeF7SelectEvent) {
        // Reads the auxpty value of every row in auxptyentry and skips rows where it is empty.
        int rowCount = model.getEntryRowCount("auxptyentry");
        List<Long> selectedAuxpty = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            DynamicObject auxProperty = (DynamicObject) model.getValue("auxpty", i);
            Long auxptyId = auxProperty == null ? null : auxProperty.getLong("id");
            if (auxptyId != null) {
                selectedAuxpty.add(auxptyId);
            }
        }
        // The filter is added only when at least one property is selected, so the picker shows
        // everything when no row has a value; otherwise properties already chosen are hidden.
        if (selectedAuxpty != null && selectedAuxpty.size() > 0) {
            QFilter qfilter = new QFilter("id", "not in", selectedAuxpty);
            ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).getListFilterParameter().getQFilters().add(qfilter);
        }
    }

    /**
     * 获取物料是否启用精度
     */
    public static Boolean getPrecisionProperty() {
        // Reads the application parameter at the root organization with account book 0, using the
        // fixed app id and view type given here.
        AppParam appParam = new AppParam();
        appParam.setAppId("0efa1992000000ac");
        appParam.setViewType("15");
        appParam.setOrgId(OrgUnitServiceHelper.getRootOrgId());
        appParam.setActBookId(0L);
        Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);

        boolean isOpenPrecision = false;
        logger.info("获取系统参数精度设置 ：paramMap" + paramMap);
        // Yields false when the map is missing or the key is absent; when the key is present its
        // value must be a Boolean for the cast to succeed.
        if (paramMap != null && paramMap.get("ismaterialprecisionenable") != null) {
            logger.info("获取系统参数是否启用精度 ：paramMap" + paramMap);
            isOpenPrecision = (boolean) paramMap.get("ismaterialprecisionenable");
        }
        return isOpenPrecision;
    }


    /**
     * 同步更新计量单位
     *
     * @param map
     * @param measureUnits
     * @param deleteUnitIds
     * @param dataEntity
     * @throws KDBizException
     */
    public static void updateMaterialUnit(Map<String, Object> map, List<DynamicObject> measureUnits, List<Object> deleteUnitIds,
                                          DynamicObject dataEntity) throws KDBizException {
        // Builds, but does not save, one new bd_multimeasureunit object per distinct measure unit
        // in the entries. Each object copies the row's ratio, type, scenario and precision and
        // carries the material id; it is appended to the caller's measureUnits list for the caller
        // to persist.
        DynamicObjectCollection col = dataEntity.getDynamicObjectCollection("entryentity");
        if (col != null && !col.isEmpty()) {
            Object materialId = dataEntity.getPkValue();
            List<String> ids = new ArrayList<>();
            logger.info("开始同步保存计量单位>>");
            for (DynamicObject obj : col) {
                DynamicObject measureunit = (DynamicObject) obj.get("measureunitid");
                if (measureunit == null) {
                    continue;
                }
                Object id = measureunit.getPkValue();
                // Deduplicates by the id's string form: when two rows hold unit 5, only the first
                // row's ratio and precision are copied.
                if (id == null || ids.contains(id.toString())) {
                    continue;
                }
                ids.add(id.toString());
                DynamicObject objUnitConvert = null;
                objUnitConvert = BusinessDataServiceHelper.newDynamicObject("bd_multimeasureunit");
                StringBuilder builder = new StringBuilder();
                builder.append("current id is:").append(id);
                logger.info(builder.toString());
                objUnitConvert.set("measureunitid", id);
                objUnitConvert.set("denominator", obj.get("denominator"));
                objUnitConvert.set("numerator", obj.get("numerator"));
                objUnitConvert.set("converttype", obj.get("converttype"));
                objUnitConvert.set("appscen", obj.get("appscen"));
                objUnitConvert.set("precision", obj.get("precision"));
                objUnitConvert.set("materialid", materialId);
                measureUnits.add(objUnitConvert);
            }
        }
        //处理同步删除的计量单位
        if ((boolean) map.get(dataEntity.getPkValue().toString())) {
            deleteUnitIds.add(dataEntity.getPkValue());
        }
    }


    /**
     * 检查是否存在引用不能修改启用辅助属性开关。
     *
     * @param isuseauxptyChangeMaterialIds
     * @param dataEntitys
     * @param entityNumber
     * @param ignoreRefEntityIds
     * @return
     */
    public List<ErrorEntity> checkIsuseauxptyReferences(Set<Object> isuseauxptyChangeMaterialIds, ExtendedDataEntity[] dataEntitys, String entityNumber,
                                                        List<String> ignoreRefEntityIds) {
        // Makes one batched reference query for all changed ids, passing ignoreRefEntityIds as the
        // ignore list, then looks up each entity by pk. Entities whose ids were not in the set
        // find no result and produce no error. Each referenced entity yields one ErrorEntity with
        // a single message naming the referencing bill and field.
        List<ErrorEntity> errors = new ArrayList<>();
        if (isuseauxptyChangeMaterialIds != null && !isuseauxptyChangeMaterialIds.isEmpty()) {
            Map<Object, BaseDataCheckRefrenceResult> checkRefrenced = BaseDataRefrenceHelper.checkRefrenced(entityNumber, isuseauxptyChangeMaterialIds.toArray(new Object[0]), ignoreRefEntityIds, null, null);
            for (ExtendedDataEntity dataEntity : dataEntitys) {
                List<String> errmsg = new ArrayList<>();
                Object materialId = dataEntity.getDataEntity().getPkValue();
                BaseDataCheckRefrenceResult refrenceResult = checkRefrenced.get(materialId);
                if (refrenceResult != null && refrenceResult.isRefence()) {
                    if (refrenceResult.isRefence()) {
                        // Only the single reference key in the result is reported, resolved to the
                        // referencing entity's display name.
                        MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
                        String billName = refMainType.getDisplayName().toString();
                        // Falls back to the raw column name when no field of the referencing
                        // entity matches.
                        String fieldName = refrenceResult.getRefenceKey().getRefCol();
                        for (IDataEntityProperty property : refMainType.getAllFields().values()) {
                            // A field matches when its alias equals the column, ignoring case. A
                            // multi-basedata field matches instead when the column is fbasedataid
                            // and its alias equals the reference table, because such references
                            // are recorded against the link table.
                            if (property instanceof IFieldHandle && StringUtils.equalsIgnoreCase(property.getAlias(), refrenceResult.getRefenceKey().getRefCol())) {
                                fieldName = ((IFieldHandle) property).getDisplayName().toString();
                                break;
                            }
                            if (property instanceof MulBasedataProp) {
                                if (StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(), "fbasedataid")
                                        && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(), ((MulBasedataProp) property).getAlias())) {
                                    fieldName = ((MulBasedataProp) property).getDisplayName().toString();
                                    break;
                                }
                            }
                        }
                        // Localized message keyed MaterialServiceHelper_6; the placeholders
                        // receive the bill name and then the field name.
                        String msg = String.format(ResManager.loadKDString("存在引用不能修改启用辅助属性开关：“%1$s”的字段“%2$s”引用了此资料数据。", "MaterialServiceHelper_6", "bd-master-business"), billName, fieldName);
                        errmsg.add(msg);
                        errors.add(new ErrorEntity(dataEntity, errmsg));
                    }
                }
            }
        }
        return errors;
    }

    /**
     * 检查物料是否存在引用不允许修改套件标识或者物料类型
     *
     * @param suitChangeMaterialIds
     * @param materialTypeIds
     * @param dataEntitys
     * @param entityNumber
     * @param ignoreRefEntityIds
     * @return
     */
    public List<ErrorEntity> checkSuiteReferences(Set<Object> suitChangeMaterialIds, Set<Object> materialTypeIds, ExtendedDataEntity[] dataEntitys,
                                                  String entityNumber,
                                                  List<String> ignoreRefEntityIds) {
        // Runs two independent passes with the same name resolution: one for suite-flag changes
        // and one for material-type changes on suite materials. When the ids come from
        // dataModifyVerification, a material lands in only one of the two sets, so each entity
        // gets at most one error here.
        List<ErrorEntity> errors = new ArrayList<>();
        if (suitChangeMaterialIds != null && suitChangeMaterialIds.size() > 0) {
            // Only suitChangeMaterialIds are queried here, so materials whose suite flag did not
            // change are not checked in this pass.
            Map<Object, BaseDataCheckRefrenceResult> checkRefrenced = BaseDataRefrenceHelper.checkRefrenced(entityNumber, suitChangeMaterialIds.toArray(new Object[0]), ignoreRefEntityIds, null, null);
            for (ExtendedDataEntity dataEntity : dataEntitys) {
                List<String> errmsg = new ArrayList<>();
                Object materialId = dataEntity.getDataEntity().getPkValue();
                BaseDataCheckRefrenceResult refrenceResult = checkRefrenced.get(materialId);
                if (refrenceResult != null && refrenceResult.isRefence()) {
                    if (refrenceResult.isRefence()) {
                        MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
                        String billName = refMainType.getDisplayName().toString();
                        String fieldName = refrenceResult.getRefenceKey().getRefCol();
                        for (IDataEntityProperty property : refMainType.getAllFields().values()) {
                            if (property instanceof IFieldHandle && StringUtils.equalsIgnoreCase(property.getAlias(), refrenceResult.getRefenceKey().getRefCol())) {
                                fieldName = ((IFieldHandle) property).getDisplayName().toString();
                                break;
                            }
                            if (property instanceof MulBasedataProp) {
                                if (StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(), "fbasedataid")
                                        && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(), ((MulBasedataProp) property).getAlias())) {
                                    fieldName = ((MulBasedataProp) property).getDisplayName().toString();
                                    break;
                                }
                            }
                        }
                        // Message keyed MaterialServiceHelper_4, used when the suite flag changed
                        // on a referenced material.
                        String msg = String.format(ResManager.loadKDString("被引用的物料，不可以更改套件标识：“%1$s”的字段“%2$s”引用了此资料数据。", "MaterialServiceHelper_4", "bd-master-business"), billName, fieldName);
                        errmsg.add(msg);
                        errors.add(new ErrorEntity(dataEntity, errmsg));
                    }
                }
            }
        }
        if (materialTypeIds != null && materialTypeIds.size() > 0) {
            // A second query, over the ids whose material type changed while the suite flag stayed
            // true.
            Map<Object, BaseDataCheckRefrenceResult> checkRefrenced = BaseDataRefrenceHelper.checkRefrenced(entityNumber, materialTypeIds.toArray(new Object[0]), ignoreRefEntityIds, null, null);
            for (ExtendedDataEntity dataEntity : dataEntitys) {
                List<String> errmsg = new ArrayList<>();
                Object materialId = dataEntity.getDataEntity().getPkValue();
                BaseDataCheckRefrenceResult refrenceResult = checkRefrenced.get(materialId);
                if (refrenceResult != null && refrenceResult.isRefence()) {
                    if (refrenceResult.isRefence()) {
                        MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
                        String billName = refMainType.getDisplayName().toString();
                        String fieldName = refrenceResult.getRefenceKey().getRefCol();
                        for (IDataEntityProperty property : refMainType.getAllFields().values()) {
                            if (property instanceof IFieldHandle && StringUtils.equalsIgnoreCase(property.getAlias(), refrenceResult.getRefenceKey().getRefCol())) {
                                fieldName = ((IFieldHandle) property).getDisplayName().toString();
                                break;
                            }
                            if (property instanceof MulBasedataProp) {
                                if (StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(), "fbasedataid")
                                        && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(), ((MulBasedataProp) property).getAlias())) {
                                    fieldName = ((MulBasedataProp) property).getDisplayName().toString();
                                    break;
                                }
                            }
                        }
                        // Message keyed MaterialServiceHelper_5, for a material-type change on a
                        // referenced material with the suite flag on.
                        String msg = String.format(ResManager.loadKDString("被引用且已打开套件标识的物料，不允许更改物料类型：“%1$s”的字段“%2$s”引用了此资料数据。", "MaterialServiceHelper_5", "bd-master-business"), billName, fieldName);
                        errmsg.add(msg);
                        errors.add(new ErrorEntity(dataEntity, errmsg));
                    }
                }
            }
        }
        return errors;
    }


    /**
     * 检查物料是否存在引用不允许修改物料基本单位或辅助单位
     *
     * @param materialIds
     * @param dataEntitys
     * @param entityNumber
     * @param ignoreRefEntityIds
     * @return
     */
    public List<ErrorEntity> checkReferences(Set<Object> materialIds, ExtendedDataEntity[] dataEntitys, String entityNumber, List<String> ignoreRefEntityIds) {
        // Expects the set already narrowed by dataModifyVerification to materials whose base or
        // auxiliary unit changed; any id left in it is checked, changed or not.
        List<ErrorEntity> errors = new ArrayList<>();
        if (materialIds != null && !materialIds.isEmpty()) {
            // One batched query for all ids; each referenced entity then gets one ErrorEntity
            // naming the referencing bill and field.
            Map<Object, BaseDataCheckRefrenceResult> checkRefrenced = BaseDataRefrenceHelper.checkRefrenced(entityNumber, materialIds.toArray(new Object[0]), ignoreRefEntityIds, null, null);
            for (ExtendedDataEntity dataEntity : dataEntitys) {
                List<String> errmsg = new ArrayList<>();
                Object materialId = dataEntity.getDataEntity().getPkValue();
                BaseDataCheckRefrenceResult refrenceResult = checkRefrenced.get(materialId);
                if (refrenceResult != null && refrenceResult.isRefence()) {
                    if (refrenceResult.isRefence()) {
                        MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
                        String billName = refMainType.getDisplayName().toString();
                        String fieldName = refrenceResult.getRefenceKey().getRefCol();
                        for (IDataEntityProperty property : refMainType.getAllFields().values()) {
                            if (property instanceof IFieldHandle && StringUtils.equalsIgnoreCase(property.getAlias(), refrenceResult.getRefenceKey().getRefCol())) {
                                fieldName = ((IFieldHandle) property).getDisplayName().toString();
                                break;
                            }
                            if (property instanceof MulBasedataProp) {
                                if (StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(), "fbasedataid")
                                        && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(), ((MulBasedataProp) property).getAlias())) {
                                    fieldName = ((MulBasedataProp) property).getDisplayName().toString();
                                    break;
                                }
                            }
                        }
                        // Message keyed MaterialServiceHelper_2, for a base or auxiliary unit
                        // change on a referenced material.
                        String msg = String.format(ResManager.loadKDString("存在引用不能修改基本单位或者辅助单位：“%1$s”的字段“%2$s”引用了此资料数据。", "MaterialServiceHelper_2", "bd-master-business"), billName, fieldName);
                        errmsg.add(msg);
                        errors.add(new ErrorEntity(dataEntity, errmsg));
                    }
                }
            }
        }
        return errors;
    }

    /**
     * 检查物料是否被配置号基础资料引用
     *
     * @param configuredcodeMaterialIds
     * @param dataEntitys
     * @param entityNumber
     * @param checkRefEntityIds
     * @return
     */
    public List<ErrorEntity> checkConfiguredcodeReferences(Set<Object> configuredcodeMaterialIds, ExtendedDataEntity[] dataEntitys, String entityNumber, List<String> checkRefEntityIds) {
        List<ErrorEntity> errors = new ArrayList<>();
        if (configuredcodeMaterialIds != null && configuredcodeMaterialIds.size() > 0) {
            // Unlike the other checks, the list goes in the argument position after the ignore
            // list, and the ignore list is null here.
            Map<Object, BaseDataCheckRefrenceResult> checkRefrenced = BaseDataRefrenceHelper.checkRefrenced(entityNumber, configuredcodeMaterialIds.toArray(new Object[0]), null, checkRefEntityIds, null);
            for (ExtendedDataEntity dataEntity : dataEntitys) {
                List<String> errmsg = new ArrayList<>();
                Object materialId = dataEntity.getDataEntity().getPkValue();
                BaseDataCheckRefrenceResult refrenceResult = checkRefrenced.get(materialId);
                if (refrenceResult != null && refrenceResult.isRefence()) {
                    if (refrenceResult.isRefence()) {
                        // Fixed message with no bill or field name, so no metadata lookup is
                        // needed.
                        String msg = ResManager.loadKDString("物料已被配置号基础资料物料属性引用，不允许修改物料的物料类型或者配置属性的值。", "MaterialServiceHelper_3", "bd-master-business");
                        errmsg.add(msg);
                        errors.add(new ErrorEntity(dataEntity, errmsg));
                    }
                }
            }
        }
        return errors;
    }


    /**
     * 业务之前校验必录字段有没被修改或被引用
     *
     * @param materialIds   本次操作的物料
     * @param dataEntitys   本次操作的物料
     * @return MaterialReturnVo
     */
    public MaterialReturnVo dataModifyVerification(Set<Object> materialIds, ExtendedDataEntity[] dataEntitys) {
        // Each set collects the ids for one of the reference checks; all four start empty and are
        // filled only for entities found among the stored materials.
        Set<Object> configuredcodeMaterialIds = new HashSet<>();
        Set<Object> suitChangeMaterialIds = new HashSet<>();
        Set<Object> isuseauxptyChangeMaterialIds = new HashSet<>();
        Set<Object> materialTypeIds = new HashSet<>();
        // Stored values come from the cache by id and are compared with the incoming entities to
        // detect which tracked fields changed.
        Map<Object, DynamicObject> materials = BusinessDataServiceHelper.loadFromCache("bd_material",
                "id,baseunit,auxptyunit,configproperties,materialtype,suite,isuseauxpty", new QFilter[]{new QFilter("id",
                        "in", materialIds)});
        // With no stored materials, the input set is returned unchanged and the other sets are
        // empty, so every input id still goes to the unit reference check.
        if (materials == null || materials.isEmpty()) {
            return new MaterialReturnVo(materialIds, configuredcodeMaterialIds, suitChangeMaterialIds, materialTypeIds, isuseauxptyChangeMaterialIds);
        }
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            Object materialId = dataEntity.getDataEntity().getPkValue();
            // An entity whose id is not stored is skipped, and its id stays in materialIds.
            if (!materials.containsKey(materialId)) {
                continue;
            }
            DynamicObject material = materials.get(materialId);
            Long newBaseunitId = getDataByType(dataEntity.getDataEntity().get("baseunit"));
            Long oldBaseunitId = getDataByType(material.get("baseunit"));
            Long newAuxptyunitId = getDataByType(dataEntity.getDataEntity().get("auxptyunit"));
            Long oldAuxptyunitId = getDataByType(material.get("auxptyunit"));
            // The caller's materialIds set is changed in place: ids whose base and auxiliary units
            // both match storage are removed, so only unit changes remain. Stored base 10 and aux
            // 0 against new base 10 and aux 0 removes the id.
            if (newAuxptyunitId.equals(oldAuxptyunitId) && newBaseunitId.equals(oldBaseunitId)) {
                materialIds.remove(materialId);
            }
            String oldConfigproperties = material.getString("configproperties");
            String newConfigproperties = dataEntity.getDataEntity().getString("configproperties");
            String oldMaterialType = material.getString("materialtype");
            String newMaterialType = dataEntity.getDataEntity().getString("materialtype");
            // && binds tighter than ||, so the id is added when a non-blank stored type equal to
            // "1" changed, or when a non-blank stored configproperties value other than "1"
            // changed.
            if (StringUtils.isNotBlank(oldMaterialType) && !oldMaterialType.equals(newMaterialType) && "1".equals(oldMaterialType)
                    || StringUtils.isNotBlank(oldConfigproperties) && !oldConfigproperties.equals(newConfigproperties)
                    && !"1".equals(oldConfigproperties)) {
                configuredcodeMaterialIds.add(materialId);
            }

            String newSuite = dataEntity.getDataEntity().getString("suite");
            String oldSuite = material.getString("suite");
            // A suite flag change goes to the suite set. Otherwise the id goes to the
            // material-type set only when the flag is "true", as Boolean.parseBoolean reads it,
            // and the type changed.
            if (!newSuite.equals(oldSuite)) {
                suitChangeMaterialIds.add(materialId);
            } else if (Boolean.parseBoolean(newSuite) && !oldMaterialType.equals(newMaterialType)) {
                materialTypeIds.add(materialId);
            }

            String newIsuseauxpty = dataEntity.getDataEntity().getString("isuseauxpty");
            String oldIsuseauxpty = material.getString("isuseauxpty");
            // Compares the string forms of the flag, so any difference in the stored and new text
            // counts as a change.
            if (!newIsuseauxpty.equals(oldIsuseauxpty)) {
                isuseauxptyChangeMaterialIds.add(materialId);
            }

        }
        return new MaterialReturnVo(materialIds, configuredcodeMaterialIds, suitChangeMaterialIds, materialTypeIds, isuseauxptyChangeMaterialIds);
    }

    /**
     * 判断计量换算分录的精度是否符合修改规则：已有的计量单位不允许删除，精度不允许小于原有精度
     *
     * @param dataEntity
     * @return
     */
    public List<String> checkUnitconvertPrecision(ExtendedDataEntity dataEntity) {
        // Stored rows are matched to entries through unitconvertid. In the example stored 101 with
        // precision 2 and 102 with 4, and entry 101 with precision 1: 101 gives the precision
        // error and the unmatched 102 gives the deletion error. The method itself does not read
        // getPrecisionProperty.
        List<String> errors = new ArrayList<>();
        DynamicObjectCollection unitconverts = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
        if (unitconverts == null || unitconverts.size() <= 0) {
            return errors;
        }
        // Returns early for unsaved new records; the pk must be non-null for toString.
        if (dataEntity.getBillPkId() == null && NEW_NULL_FID.equals(dataEntity.getDataEntity().getPkValue().toString())) {
            return errors;
        }
        // Stored conversion rows are loaded by the bill pk id; when none exist, there is nothing
        // to compare against and no error is returned.
        Map<Object, DynamicObject> oldUnitconverts = BusinessDataServiceHelper.loadFromCache("bd_multimeasureunit", "id,precision", new QFilter[]{new QFilter("materialid", "=", dataEntity.getBillPkId())});
        if (oldUnitconverts == null || oldUnitconverts.size() <= 0) {
            return errors;
        }
        Map<String, DynamicObject> oldUnitconvertMaps = new HashMap<>(oldUnitconverts.size());
        for (DynamicObject oldUnitconvert : oldUnitconverts.values()) {
            // Keyed by the id's string form so that it can match the string read from
            // unitconvertid.
            oldUnitconvertMaps.put(oldUnitconvert.get("id").toString(), oldUnitconvert);
        }
        for (DynamicObject unitconvert : unitconverts) {
            String id = unitconvert.getString("unitconvertid");
            // Entries with no id, or with an id not stored, are new rows and are never checked for
            // precision.
            if (id == null || !oldUnitconvertMaps.containsKey(id)) {
                continue;
            }
            Integer oldPrecision = oldUnitconvertMaps.get(id).getInt("precision");
            // Parsed from the value's string form, so precision must be present and hold an
            // integer.
            Integer newPrecision = Integer.parseInt(unitconvert.get("precision").toString());
            // Each lowered entry appends the same message again, so two lowered rows produce two
            // identical errors.
            if (oldPrecision > newPrecision) {
                errors.add(ResManager.loadKDString("启用物料单位精度参数后，修改后的单位精度不允许小于修改前的单位精度。", "MaterialServiceHelper_0", "bd-master-business"));
            }
            // Removing the matched id lets the map end up holding only stored rows that no entry
            // references; a later entry with the same id is skipped.
            oldUnitconvertMaps.remove(id);
        }
        // Any stored row left unmatched means an existing unit was removed from the entries, which
        // yields one deletion error however many rows are missing.
        if (oldUnitconvertMaps != null && oldUnitconvertMaps.size() > 0) {
            errors.add(ResManager.loadKDString("启用物料单位精度参数后，已经添加的计量单位不允许删除。", "MaterialServiceHelper_1", "bd-master-business"));
        }
        return errors;
    }


    /**
     * 根据物料使用组织及状态判断物料业务信息是否可见
     *
     * @param material
     * @param bizInfoEntityId      例bd_materialpurchaseinfo
     * @param enableBizInfoBtnId   例enablepur
     * @return
     */
    public static Boolean isMaterialBizVisible(DynamicObject material, String bizInfoEntityId, String enableBizInfoBtnId) {

        // A missing use organization becomes 0 and hides the business info.
        DynamicObject useOrg = material.getDynamicObject("useorg");
        Long useOrgId = useOrg == null ? 0L : useOrg.getLong("id");
        String enable = material.getString("enable");
        // For calinfo and plan, the enable switch is treated as on. For every other entity, the
        // material field named by enableBizInfoBtnId decides.
        boolean enableBizInfo = !"bd_materialcalinfo".equals(bizInfoEntityId)
                && !"bd_materialplan".equals(bizInfoEntityId) ? material.getBoolean(enableBizInfoBtnId) : true;
        String configProp = material.getString("configproperties");
        logger.info("isMaterialBizVisible:bizInfoEntityId=" + bizInfoEntityId + ",enableBizInfoBtnId=" + enableBizInfoBtnId
                + ",useOrgId=" + useOrgId + ",enable=" + enable + ",enableBizInfo=" + enableBizInfo + ",configProp=" + configProp);

        // Hidden when there is no use organization, when the material's enable code differs from
        // the ENABLE code, when the switch is off, or when configproperties equals
        // CONFIG_PROPERTIES_FEATURE.
        if (useOrgId.equals(0L) || !EnableEnum.ENABLE.getCode().equals(enable) || !enableBizInfo || CONFIG_PROPERTIES_FEATURE.equals(configProp)) {
            return Boolean.FALSE;
        } else {
            if ("bd_materialplan".equals(bizInfoEntityId)) {
                // The permission checks use mpdm_materialplan as the entity id when the caller
                // passes bd_materialplan.
                bizInfoEntityId = "mpdm_materialplan";
            }
            //当前使用组织是否有该业务场景的权限
            Boolean hasBizFuncPermission = MasterDataHelper.hasBizFuncPermission(useOrgId, bizInfoEntityId);
            if (!hasBizFuncPermission) {
                return Boolean.FALSE;
            }
            //当前使用组织是否有视图权限
            String appNumber = EntityMetadataCache.getDataEntityType("bd_material").getAppId();
            // Checks the given permission item for the use organization, using the app of
            // bd_material and the mapped entity id.
            Boolean hasViewOperPermission = MasterDataHelper.hasOperPermission(useOrgId, appNumber, bizInfoEntityId, "47150e89000000ac");
            if (!hasViewOperPermission) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

    }


    /**
     * 检查物料协同参数及各业务信息是否开启了“提交后自动审核”参数
     *
     * @return
     */
    public static BillParamterCkVo getBillParameter() {
        // Returns null when bd_material has no bill parameters, or when mtcollaboration is present
        // and false. Otherwise it returns success only when none of the seven business-info
        // entities has submitandaudit on. If sales and purchase both have it on, the result is
        // false with two messages, each ending in "\r\n".
        ParameterReaderServiceImpl ptr = new ParameterReaderServiceImpl();
        Map<String, Object> map = ptr.loadBillParameterObjectFromCache("bd_material");
        if(map!=null&&map.size()>=1){
            // A missing mtcollaboration key counts as enabled, the same as a true value.
            if(map==null||map.size()<=0||!map.containsKey("mtcollaboration")||Boolean.parseBoolean(map.get("mtcollaboration").toString())){
                // Each flag starts true and is cleared when its entity's submitandaudit parameter
                // is true; an entity with no parameters, or without that key, leaves its flag
                // true.
                boolean salck=true;
                boolean purck=true;
                boolean invck=true;
                boolean mtmck=true;
                boolean inspck=true;
                boolean calck=true;
                boolean planck=true;
                StringBuilder error=new StringBuilder();
                // Every block reads the value's string form, so only text that
                // Boolean.parseBoolean reads as true clears the flag.
                Map<String, Object> sal = ptr.loadBillParameterObjectFromCache("bd_materialsalinfo");
                if(sal!=null&&sal.size()>0){
                    if(sal.containsKey("submitandaudit")&&Boolean.parseBoolean(sal.get("submitandaudit").toString())){
                        salck=false;
                        error.append(ResManager.loadKDString("因物料销售信息开启了“提交后自动审核”参数，物料业务信息保存失败。","MaterialServiceHelper_7","bd-master-business"));
                        error.append("\r\n");
                    }
                }
                // Purchase info: the same check as the sales block, with message
                // MaterialServiceHelper_8.
                Map<String, Object> pur = ptr.loadBillParameterObjectFromCache("bd_materialpurchaseinfo");
                if(pur!=null&&pur.size()>0){
                    if(pur.containsKey("submitandaudit")&&Boolean.parseBoolean(pur.get("submitandaudit").toString())){
                        purck=false;
                        error.append(ResManager.loadKDString("因物料采购信息开启了“提交后自动审核”参数，物料业务信息保存失败。","MaterialServiceHelper_8","bd-master-business"));
                        error.append("\r\n");
                    }
                }
                // Calculation info: the same check, with message MaterialServiceHelper_9.
                Map<String, Object> cal = ptr.loadBillParameterObjectFromCache("bd_materialcalinfo");
                if(cal!=null&&cal.size()>0){
                    if(cal.containsKey("submitandaudit")&&Boolean.parseBoolean(cal.get("submitandaudit").toString())){
                        calck=false;
                        error.append(ResManager.loadKDString("因物料核算信息开启了“提交后自动审核”参数，物料业务信息保存失败。","MaterialServiceHelper_9","bd-master-business"));
                        error.append("\r\n");
                    }
                }
                // Inventory info: the same check, with message MaterialServiceHelper_10.
                Map<String, Object> inv = ptr.loadBillParameterObjectFromCache("bd_materialinventoryinfo");
                if(inv!=null&&inv.size()>0){
                    if(inv.containsKey("submitandaudit")&&Boolean.parseBoolean(inv.get("submitandaudit").toString())){
                        invck=false;
                        error.append(ResManager.loadKDString("因物料库存信息开启了“提交后自动审核”参数，物料业务信息保存失败。","MaterialServiceHelper_10","bd-master-business"));
                        error.append("\r\n");
                    }
                }
                // Manufacturing info: the same check, with message MaterialServiceHelper_11.
                Map<String, Object> mtm = ptr.loadBillParameterObjectFromCache("bd_materialmftinfo");
                if(mtm!=null&&mtm.size()>0){
                    if(mtm.containsKey("submitandaudit")&&Boolean.parseBoolean(mtm.get("submitandaudit").toString())){
                        mtmck=false;
                        error.append(ResManager.loadKDString("因物料生产信息开启了“提交后自动审核”参数，物料业务信息保存失败。","MaterialServiceHelper_11","bd-master-business"));
                        error.append("\r\n");
                    }
                }

                // Inspection configuration: the same check, with message MaterialServiceHelper_12.
                Map<String, Object> insp = ptr.loadBillParameterObjectFromCache("bd_inspect_cfg");
                if(insp!=null&&insp.size()>0){
                    if(insp.containsKey("submitandaudit")&&Boolean.parseBoolean(insp.get("submitandaudit").toString())){
                        inspck=false;
                        error.append(ResManager.loadKDString("因物料质检信息开启了“提交后自动审核”参数，物料业务信息保存失败。","MaterialServiceHelper_12","bd-master-business"));
                        error.append("\r\n");
                    }
                }
                // Plan info uses the mpdm_materialplan entity, as the disable and visibility paths
                // do; its message is MaterialServiceHelper_13.
                Map<String, Object> plan = ptr.loadBillParameterObjectFromCache("mpdm_materialplan");
                if(plan!=null&&plan.size()>0){
                    if(plan.containsKey("submitandaudit")&&Boolean.parseBoolean(plan.get("submitandaudit").toString())){
                        planck=false;
                        error.append(ResManager.loadKDString("因物料计划信息开启了“提交后自动审核”参数，物料业务信息保存失败。","MaterialServiceHelper_13","bd-master-business"));
                        error.append("\r\n");
                    }
                }
                if(map!=null&&map.size()>0&&(!map.containsKey("mtcollaboration")||Boolean.parseBoolean(map.get("mtcollaboration").toString()))){
                    // Success carries an empty message, and any cleared flag falls through to
                    // failure.
                    if(salck&&purck&&invck&&mtmck&&inspck&&calck&&planck){
                        return  new BillParamterCkVo(true,"");
                    }
                }
                // The failure message joins one localized line per entity whose parameter was on,
                // in the order the entities were checked.
                return  new BillParamterCkVo(false,error.toString());

            }
        }
        // Callers must tell this null apart from a false result, because null means the
        // collaboration check did not apply.
        return  null;

    }
}
