/*
 * Provides helpers that master-data edit forms call to fill fields, check whether records and
 * groups exist or are enabled, check org permissions and run the quick-change flow. Quick change
 * spans two calls that share the page cache. doChange locks the record, stores "change" and "id"
 * in the cache, hides four toolbar buttons and sets status A both on the form and in the database.
 * restoreData later reads that id, saves status C back and removes "change", and recoverVisible
 * shows the buttons again. Group checks read from a table named by the entity number plus "group",
 * and checkGroupNew remembers already-reported parent groups on its instance.
 */
package kd.bd.master.helper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.util.FormShowParameterUtil;
import kd.bd.master.util.MasterDataUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.param.AppParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.lang.HZPinyin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Most members are static. The only instance state is groupLastNews, which checkGroupNew reads and
 * fills, so a repeated warning is suppressed only when the same instance is reused.
 */
public class MasterDataHelper {

    private static final Log log = LogFactory.getLog(MasterDataHelper.class);

    /**
     * 简单拼音存储的长度
     */
    private static final int SIMPLE_PINYIN_LENGTH = 255;

    /**
     * 已提示过非末级的分类缓存
     */
    private Map<Long, Boolean> groupLastNews = new HashMap<>();

    /**
     * 单头设置简单拼音
     *
     * @param model
     */
    public static void setSimpleDefaultImediate(IDataModel model) {
        // Clears simplepinyin when the name is blank or its current-locale value is empty.
        // Otherwise it derives first-letter spelling from the name's toString. A result longer
        // than SIMPLE_PINYIN_LENGTH keeps the existing value instead of being truncated. An
        // encoding failure is only logged and leaves the field unchanged.
        ILocaleString name = (ILocaleString) model.getValue("name");
        if (StringUtils.isBlank(name) || StringUtils.isEmpty(name.getLocaleValue())) {
            model.setValue("simplepinyin", "");
        } else {
            try {
                String simplePinyin = HZPinyin.getFirstSpell(name.toString());
                // 若拼音过长则不赋值
                if (simplePinyin != null && simplePinyin.length() <= SIMPLE_PINYIN_LENGTH) {
                    model.setValue("simplepinyin", simplePinyin);
                }
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 简单拼音生成。
     *
     * @param obj - 主数据对象
     *
     * @deprecated
     */
    @Deprecated
    public static void setSimplepinyin(DynamicObject obj) {

        // Unlike setSimpleDefaultImediate, this fills the field only when it is blank, so an
        // existing value is never overwritten, and no length limit is applied.
        String simplepinyin = obj.getString("simplepinyin");
        ILocaleString name = obj.getLocaleString("name");

        //若简单拼音（SIMPLEPINYIN）为空，则
        if (StringUtils.isBlank(simplepinyin) && StringUtils.isNotBlank(name)) {
            try {
                //使用工具类HZPinyin生成拼音
                String simplePinyin = HZPinyin.getFirstSpell(name.toString());
                //设置简单拼音
                obj.set("simplepinyin", simplePinyin);
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 判断主营数据是否存在
     *
     * @param model      单据数据视图
     * @param entityName 实体名称
     * @return boolean true存在，false不存在
     */
    public static boolean checkMasterDataExit(IDataModel model, String entityName) {
        // A null or zero key means the record was never saved, so false is returned without a
        // lookup. The cast requires a non-null key to be a Long. Otherwise existence depends only
        // on whether the cache-backed load finds the object.
        Object pk = model.getDataEntity().getPkValue();
        if (null == pk || 0 == (Long) pk) {
            return false;
        }
        DynamicObject dyn = BusinessDataServiceHelper.loadSingleFromCache(pk, entityName);
        if (dyn == null) {
            return false;
        }
        return true;
    }

    /**
     * 校验分组是否启用
     *
     * @param model        单据数据模型
     * @param view         单据数据视图
     * @param entityNumber 实体编码
     */
    public static String checkGroupEnable(IDataModel model, IFormView view, String entityNumber) {
        // 1.获取分组数据
        DynamicObjectCollection standards = model.getDataEntity().getDynamicObjectCollection("entry_groupstandard");
        // Collects distinct group ids from the group-standard entry. Rows whose groupid resolves
        // to 0 are skipped, so the set can be empty when the query runs.
        Set<Long> groupIds = new HashSet<>();
        if (standards != null && !standards.isEmpty()) {
            for (Iterator it = standards.iterator(); it.hasNext(); ) {
                DynamicObject dynamicObject = (DynamicObject) it.next();
                Long groupid = MasterDataUtil.getDataPkByType(dynamicObject.get("groupid"));
                if (groupid == 0) {
                    continue;
                }
                groupIds.add(groupid);
            }
            // 过滤条件：分组是否启用 "0"-否
            QFilter[] qFilterGroupIds = {
                    new QFilter("id", "in", groupIds),
                    new QFilter("enable", "=", '0')
            };
            // The filter keeps only groups whose enable flag is '0', so every returned group is
            // disabled. Each one adds a localized message plus a trailing space; two disabled
            // groups give "msgA msgB ". The method returns null when no group is disabled or the
            // entry has no rows.
            Map<Object, DynamicObject> groupCaches = BusinessDataServiceHelper.loadFromCache(entityNumber + "group", "id,createorg,name,enable", qFilterGroupIds);
            if (groupCaches != null && groupCaches.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Object, DynamicObject> m : groupCaches.entrySet()) {
                    sb.append(String.format(ResManager.loadKDString("当前分类“%s”已禁用，保存失败。", "MasterDataHelper_3", "bd-master-business", new Object[0]), m.getValue().getLocaleString("name").getLocaleValue()));
                    sb.append(' ');
                }
                return sb.toString();
            }
            return null;
        }
        return null;
    }

    /**
     * 获取列表选中行所属组织
     *
     * @param view
     * @return
     */
    public static Long getUseOrg(IFormView view) {
        // Reads "createOrg" from the cache of the parent page, found through the show parameter's
        // parent page id. When the key is absent the result is 0. A non-numeric value makes
        // Long.valueOf throw.
        Long useOrg = 0L;
        // 获取父页面缓存中传递过来的组织
        FormShowParameter formShowParam = view.getFormShowParameter();
        IPageCache pageCache = SessionManager.getCurrent().getPageCache(formShowParam.getParentPageId());
        if (pageCache.get("createOrg") != null) {
            useOrg = Long.valueOf(pageCache.get("createOrg"));
        }
        return useOrg;
    }

    /**
     * 当默认值变化时，默认更改默认记录的值。
     *
     * @param model      MODEL数据模型
     * @param view       VIEW视图
     * @param currentDyn 当前分录行
     * @param property   属性字段名称
     */
    public static void changeDefaultValue(IDataModel model, IFormView view, DynamicObject currentDyn, String property) {
        DynamicObject entry;
        DynamicObjectCollection entryList = model.getEntryEntity(currentDyn.getDataEntityType().getName());
        // The entry rows are fetched by the current row's entity type name, and seq is 1-based, so
        // index i matches when seq equals i + 1. For a current row with seq 2 in three rows, index
        // 1 receives the row's own boolean and indexes 0 and 2 are set to false, which keeps the
        // flag exclusive across the entry.
        int curSeq = (Integer) currentDyn.get("seq");
        entry = null;

        for (int i = 0; i < entryList.size(); i++) {
            entry = entryList.get(i);
            if (curSeq == i + 1) {
                entry.set(property, currentDyn.getBoolean(property));
            } else {
                entry.set(property, false);
            }
        }
        // Both the bank grid and the linkman grid are refreshed, whichever entry was changed.
        updateEntryView(view);

    }

    public static void changePhonecodeValue(IDataModel model, IFormView view, DynamicObject currentDyn) {
        DynamicObject entry;
        // Every row of the entry is rescanned, not only the row that changed.
        DynamicObjectCollection entryList = model.getEntryEntity(currentDyn.getDataEntityType().getName());
        entry = null;
        DynamicObject address = null;
        for (int i = 0; i < entryList.size(); i++) {
            entry = entryList.get(i);
            address = entry.getDynamicObject("associatedaddress");
            // A row with no associated address, or whose address has no administrative division,
            // keeps its current phone code.
            if (null == address || null == address.getDynamicObject("admindivisiondata")) {
                continue;
            }
            // Each qualifying row loads its division separately, and that division's citynumber
            // becomes the row's phone code.
            entry.set("phonecode", BusinessDataServiceHelper.loadSingle(address.getDynamicObject("admindivisiondata").getPkValue(), "bd_admindivision", "citynumber").getString("citynumber"));
        }
        // Only the linkman grid is refreshed here.
        view.updateView("entry_linkman");
    }

    /**
     * 刷新银行和联系人分录
     *
     * @param view
     */
    public static void updateEntryView(IFormView view) {
        view.updateView("entry_bank");
        view.updateView("entry_linkman");
    }

    public static void changeInformationByInternalCompany(IDataModel model) {
        Object internalCompanyObj = model.getValue("internal_company");
        // Nothing happens unless the internal company field holds a loaded object, so a null value
        // leaves all business fields as they were.
        if (internalCompanyObj instanceof DynamicObject) {
            DynamicObject internalCompany = (DynamicObject) internalCompanyObj;
            DynamicObject country = internalCompany.getDynamicObject("country");//国家
            Object bizpartnerAddress = internalCompany.get("faddress");//地址
            Object bizpartnerPhone = internalCompany.get("phone");//电话
            Object societycreditcode = internalCompany.get("uniformsocialcreditcode");//统一社会信用码
            Object txregisterno = internalCompany.get("ftaxregnum");//纳税人识别号
            Object artificialperson = internalCompany.get("frepresentative");//企业法定代表人
            Object businessscope = internalCompany.get("fbizscope");//经营范围
            String regcapital = internalCompany.getString("registeredcapital");//注册资本
            Date businessterm = internalCompany.getDate("businessterm");//营业期限
            Date establishdate = internalCompany.getDate("establishmentdate");//成立时间
            //工商企业信息模型
            model.setValue("country", country);
            model.setValue("bizpartner_address", bizpartnerAddress);
            model.setValue("bizpartner_phone", bizpartnerPhone);
            model.setValue("societycreditcode", societycreditcode);
            model.setValue("tx_register_no", txregisterno);
            model.setValue("artificialperson", artificialperson);
            model.setValue("businessscope", businessscope);
            model.setValue("regcapital", regcapital);
            //营业期限由Date格式化为String
            if (null != businessterm) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String businesstermStr = formatter.format(businessterm);
                model.setValue("businessterm", businesstermStr);
            } else {
                model.setValue("businessterm", null);
            }
            model.setValue("establishdate", establishdate);
        }
    }

    /**
     * 判断给定实体下的给定数据是否存在
     *
     * @param entityType 实体名称
     * @param ids        一组id
     * @return 是否存在
     */
    public static boolean checkDatas(String entityType, List<Long> ids) {
        // True when at least one of the ids exists in the entity, not only when all of them exist.
        QFilter[] qfArr = new QFilter[1];
        qfArr[0] = new QFilter("id", "in", ids);
        return QueryServiceHelper.exists(entityType, qfArr);

    }

    /**
     * 设置银行、联系人分录字段的可编辑性
     *
     * @param model            MODEL数据模型
     * @param view             VIEW视图
     * @param pagecache        pagecache
     * @param bankEntryGrid    银行分录控件
     * @param linkmanEntryGrid 联系人分录控件
     */
    public static void setEnrtyPropertyEnable(IDataModel model, IFormView view, IPageCache pagecache, EntryGrid bankEntryGrid, EntryGrid linkmanEntryGrid) {
        // The grids are changed only when the page cache holds "createOrg"; otherwise their
        // editability is left as it is.
        Long createorgId = 0L;
        String status = (String) model.getValue("status");
        Object createorg = model.getValue("createorg");
        String useOrg = pagecache.get("createOrg");
        Boolean isPersonalizeData = (Boolean) view.getFormShowParameter().getCustomParam("isPersonalizeData");
        if (StringUtils.isNotBlank(useOrg)) {
            // createorg may be a loaded object or a raw Long id. Any other type leaves createorgId
            // at 0, which then differs from any real using org.
            if (createorg instanceof DynamicObject) {
                createorgId = (Long) ((DynamicObject) createorg).getPkValue();
            } else if (createorg instanceof Long) {
                createorgId = (Long) createorg;
            }
            // Grids become read-only when the record is past status A and belongs to the using
            // org, or when it belongs to another org and isPersonalizeData was not passed. For
            // example, status C with createorg 100 and cached "100" gives read-only. Status A with
            // the same org gives editable. Status A with createorg 200 and no parameter gives
            // read-only.
            if ((!"A".equals(status) && createorgId.equals(Long.parseLong(useOrg))) || (isPersonalizeData == null && !createorgId.equals(Long.parseLong(useOrg)))) {
                MasterDataUtil.controlEnable(model, view, bankEntryGrid, linkmanEntryGrid, false);
            } else {
                MasterDataUtil.controlEnable(model, view, bankEntryGrid, linkmanEntryGrid, true);
            }
        }
    }

    /**
     * 设置公共字段的必录属性支持
     *
     * @param obj
     */
    public static void setPublicRequiredFields(DynamicObject obj) {
        // 业务功能当初始化成功后变为空 这时候给他重新置默认值
        if (obj.getString("bizfunction") == null || ",,".equals(obj.getString("bizfunction"))) {
            // A null or ",," bizfunction is reset to the comma-wrapped codes 1 to 4.
            obj.set("bizfunction", ",1,2,3,4,");
        }
        // 企业类别type 当初始化成功后变为空 这时候给他重新置默认值
        if (obj.getString("type") == null || "".equals(obj.getString("type"))) {
            // A null or empty type is reset to "1".
            obj.set("type", "1");
        }
    }

    /**
     * 检查数据有没有主键，没有主键则生成一个
     *
     * @param obj
     */
    public static String getDataPk(DynamicObject obj) {
        Long pk = 0L;
        // 业务数据ID
        Object pkid = obj.getPkValue();
        // 空或等于0都处理为需要新主键的情况
        if (pkid == null || pkid.equals(0L)) {
            // A null or 0L key gets a new id from DB.genLongId, keyed by the entity's alias, and
            // it is written to "id" before being returned. An existing key is returned as its
            // decimal string.
            pk = DB.genLongId(obj.getDataEntityType().getAlias());
            obj.set("id", pk);
        } else {
            pk = Long.parseLong(pkid.toString());
        }
        return pk.toString();
    }

    /**
     * 设置master数据状态为C
     *
     * @param object
     * @param option
     */
    public static void setDataStatus(DynamicObject object, OperateOption option) {
        // The "false" default means a missing "change" variable leaves status untouched.
        String changeIndex = "false";
        boolean variableValue;
        if (option.getVariables().containsKey("change")) {
            changeIndex = option.getVariableValue("change");
        }
        if (StringUtils.isNotEmpty(changeIndex)) {
            variableValue = Boolean.parseBoolean(changeIndex);
            // Only a value that Boolean.parseBoolean reads as true sets status C. The variable is
            // removed at the same time, so later checks of the same option no longer see it.
            if (variableValue) {
                option.removeVariable("change");
                object.set("status", "C");
            }
        }
    }

    /**
     * 关闭快速修改页面，回退主营数据
     *
     * @param model     单据数据模型
     * @param pageCache 缓存
     */
    public static void restoreData(IDataModel model, IPageCache pageCache) {
        // Reads the "id" cache entry that doChange writes as entity name, hyphen, primary key.
        Long pk = 0L;
        String dynamicObjectType = "";
        DynamicObject object = null;
        String id = pageCache.get("id");
        if (StringUtils.isNotEmpty(id)) {
            // The text before the first hyphen is the entity type and the second part is the key,
            // so "type-123" gives type "type" and pk 123.
            String[] arr = id.split("-");
            if (arr != null && arr.length >= 1) {
                dynamicObjectType = arr[0];
                pk = Long.parseLong(arr[1]);
            }
        }
        // With no cached id, pk stays 0 and nothing is loaded or saved.
        if (pk != 0) {
            // Load and save failures are logged and swallowed, so a failed restore does not stop
            // the removal of the change flag below.
            try {
                //更改状态且保存
                object = BusinessDataServiceHelper.loadSingle(pk, dynamicObjectType);
                object.set("status", "C");
                SaveServiceHelper.update(object);
            } catch (Exception e) {
                log.error(e.getLocalizedMessage());
            }
        }
        // "change" is removed whether the restore succeeded, failed or was skipped.
        pageCache.remove("change");
    }

    /**
     * 设置快速修改相关属性
     *
     * @param args      args
     * @param model     单据数据模型
     * @param view      单据数据视图
     * @param pageCache 缓存
     */
    public static void doChange(BeforeDoOperationEventArgs args, IDataModel model, IFormView view,
                                IPageCache pageCache) {
        DynamicObject data = model.getDataEntity();

        // Requests the "change" mutex for this record. When require returns false, none of the
        // logic below runs and the operation is not cancelled here.
        boolean lock = MutexHelper.require(view, data.getDynamicObjectType().getName(), data.getPkValue(), "change", false, new StringBuilder());
        if (lock) {
            // Once the lock is held the standard operation is cancelled, and the quick-change
            // steps below run in its place.
            args.setCancel(true);
            Long useOrgId = getUseOrg(view);
            DynamicObject createorg = data.getDynamicObject("createorg");
            String status = data.getString("status");
            String enable = data.getString("enable");
            // Quick change needs status C and enable "1". Any other combination shows an error and
            // stops.
            if ("C".equals(status) && "1".equals(enable)) {
                // 如果创建组织和用户组织不同，则不允许快速修改
                if (createorg != null && !useOrgId.equals(createorg.getLong("id"))) {
                    view.showErrorNotification(ResManager.loadKDString("当前组织不是基础数据的创建组织，快速修改失败。", "MasterDataHelper_1", "bd-master-business", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                // restoreData later reads these two keys; the id is the entity name, a hyphen and
                // the key.
                pageCache.put("change", "true");
                pageCache.put("id", data.getDataEntityType().getName() + "-" + data.getString("id"));
                // Status A is set on the form model and also on a freshly loaded database copy
                // that is saved, so the stored record shows as being changed outside this page as
                // well.
                data.set("status", "A");
                // recoverVisible shows these four buttons again.
                view.setVisible(Boolean.FALSE, new String[]{"bar_new", "bar_delete", "bar_saveandnew", "bar_submit"});
                view.updateView();
                // 修改状态
                DynamicObject object = BusinessDataServiceHelper.loadSingle(data.getPkValue(),
                        data.getDynamicObjectType().getName());
                object.set("status", "A");
                SaveServiceHelper.update(object);
            } else {
                view.showErrorNotification(
                        ResManager.loadKDString("必须是已审核且可用的数据才可以快速修改。", "MasterDataHelper_0", "bd-master-business", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * 恢复按钮显示，使编辑页面可编辑
     *
     * @param view 视图
     */
    public static void recoverVisible(IFormView view) {
        // Shows each button hidden by doChange, then refreshes the whole view.
        view.setVisible(Boolean.TRUE, new String[]{"bar_new"});
        view.setVisible(Boolean.TRUE, new String[]{"bar_delete"});
        view.setVisible(Boolean.TRUE, new String[]{"bar_saveandnew"});
        view.setVisible(Boolean.TRUE, new String[]{"bar_submit"});
        view.updateView();
    }

    /**
     * 判断是否开启分类末级新增
     *
     * @return
     */
    public boolean getGroupNew() {
        // Reads the application parameters for the fixed app id at the root org, with account book
        // 0, from the cache.
        AppParam appParam = new AppParam();
        appParam.setAppId("0efa1992000000ac");
        appParam.setViewType("15");
        appParam.setOrgId(OrgUnitServiceHelper.getRootOrgId());
        appParam.setActBookId(0L);
        Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        boolean isOpenGroupNew = false;
        log.info("获取系统参数分类末级新增设置 ：paramMap"+paramMap);
        // The flag stays false when the map or its "enablegroupnew" entry is missing. A present
        // value is cast straight to boolean.
        if (paramMap != null && paramMap.get("enablegroupnew") != null) {
            log.info("获取系统参数是否分类末级新增设置 ：paramMap"+paramMap);
            isOpenGroupNew = (boolean) paramMap.get("enablegroupnew");
        }
        return isOpenGroupNew;
    }

    /**
     * 判断参数是否开启分类末级新增
     *
     */
    public boolean checkGroupNew(DynamicObject data, String entityNumber, IFormView view) {
        // Saving is allowed whenever the leaf-only parameter is off or the record has no
        // group-standard rows.
        boolean isGroupNew = true;
        boolean isGroupLastNew = new MasterDataHelper().getGroupNew();
        if (!isGroupLastNew) {
            return isGroupNew;
        }
        // 1.获取分组数据
        Set<Long> groupIds = new HashSet<>();
        DynamicObjectCollection standards = data.getDynamicObjectCollection("entry_groupstandard");
        if (standards != null && !standards.isEmpty()) {
            for (Iterator it = standards.iterator(); it.hasNext(); ) {
                DynamicObject dynamicObject = (DynamicObject) it.next();
                Long groupid = MasterDataUtil.getDataPkByType(dynamicObject.get("groupid"));
                if (groupid == 0) {
                    continue;
                }
                groupIds.add(groupid);
            }
            // 过滤条件：当前分类的父属性是否有关联其数据：
            int count = 0;
            StringBuilder errMsgBuilder = new StringBuilder();
            // Loads groups whose parent is one of the selected groups. Any such child means the
            // selected group is not a leaf.
            QFilter[] qFilters = {new QFilter("parent", "in", groupIds)};
            Map<Object, DynamicObject> groups = BusinessDataServiceHelper.loadFromCache(entityNumber + "group", "parent", qFilters);
            for (DynamicObject group : groups.values()) {
                Long groupid = MasterDataUtil.getDataPkByType(group.getDynamicObject("parent"));
                // 查询当前key的缓存,如果为空的话，则初始化为true；不是末级，添加提示。
                Boolean isnew = groupLastNews.get(groupid);
                if (isnew == null) {
                    groupLastNews.put(groupid, true);
                    ILocaleString groupName = group.getDynamicObject("parent").getLocaleString("name");
                    // Messages are joined with "<br>" so they show as separate lines.
                    if (count > 0) {
                        errMsgBuilder.append("<br>");
                    }
                    errMsgBuilder.append(String.format(ResManager.loadKDString("当前分类[%s]不是末级分类，禁止保存。", "MasterDataHelper_2", "bd-master-business", new Object[0]), groupName.getLocaleValue()));
                    count++;
                }
            }
            // 提示或跳转
            if (count == 1) {
                view.showTipNotification(errMsgBuilder.toString());
                return false;
            }else if (count > 1) {
                Map<String, Object> params = new HashMap<>(2);
                params.put("errorMsg", errMsgBuilder.toString());
                view.showForm(
                        FormShowParameterUtil.getOperResultForm("bos_operationresult", params, null, ShowType.Modal));
                return false;
            }
            return true;
        }
        return isGroupNew;
    }

    /**
     * 查询应用参数配置信息（0efa1992000000ac）
     *
     */
    public static Map<String, Object> loadAppParameterFromCache(String viewType) {
        // Performs the same lookup as getGroupNew but with the caller's view type. A missing
        // result becomes an empty mutable map, so callers never receive null.
        AppParam appParam = new AppParam();
        appParam.setAppId("0efa1992000000ac");
        appParam.setViewType(viewType);
        appParam.setOrgId(OrgUnitServiceHelper.getRootOrgId());
        appParam.setActBookId(0L);
        Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        if (paramMap == null) {
            return new HashMap<>(16);
        }
        return paramMap;
    }


    //masterid为0时以主键补齐
    public static void checkMasterId(DynamicObject data, boolean flag){

        Long masterid = data.getLong("masterid");
        // A masterid of 0 is replaced with the record's own primary key.
        if(0 == masterid){
            log.info(data.getDynamicObjectType().getName() + "masterid value is 0.");
            data.set("masterid", data.getPkValue());
            flag = true;
        }
    }

    /**
     * 判断业务数据是否存在业务组织权限
     * @param bizOrgId 业务组织ID
     * @param bizInfoEntityId 业务对象权限类别
     * @return Boolean
     */

    public static Boolean hasBizFuncPermission(Long bizOrgId,String bizInfoEntityId){
        DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(bizInfoEntityId);
        // When no control view exists for the category, the problem is logged and false is
        // returned.
        if(ctrlview == null){
            StringBuilder error = new StringBuilder(bizInfoEntityId);
            error.append(" BaseDataServiceHelper.getCtrlview result ctrlview is null");
            log.error(error.toString());
            return false;
        }
        // Permission holds when the org appears in that control view's org structure. Only the org
        // field is loaded because only the row count matters.
        QFilter f1 = new QFilter("view.id","=",ctrlview.getPkValue());
        QFilter f2 = new QFilter("org.id","=",bizOrgId);
        QFilter[] qfilters = {f1,f2};
        DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure","org",qfilters);

        return viewOrgs.length > 0;


    }

    /**
     *判断是否存在业务组织权限
     * @param bizOrgId 业务组织ID
     * @param appNumber 业务应用
     * @param bizInfoEntityId 业务对象权限类别
     * @param permItem 权限项编码
     * @return Boolean
     */
    public static Boolean hasOperPermission(Long bizOrgId, String appNumber, String bizInfoEntityId,
                                                String permItem) {
        // Checks the current user on the org dimension for the given app, category and permission
        // item; only a result of 1 counts as permitted.
        int checkResult = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "DIM_ORG",bizOrgId, appNumber,
                bizInfoEntityId, permItem);
        return checkResult == 1;
    }

    /**
     * 校验当前登录人是否在指定组织下拥有单据权限
     *
     * @param bizOrgId 组织id
     * @param entityNumber 单据主体
     * @return boolean
     */
    public static boolean hasOrgPermission(Long bizOrgId,String entityNumber){
        List<Long> ctrlOrgs = BaseDataServiceHelper.getBdCtrlOrgs(entityNumber);
        // 如果拥有所有组织，无论传入的组织为何值，都反馈为拥有权限
        if(ctrlOrgs.isEmpty()){
            return true;
        }
        // Otherwise the result is true only when bizOrgId equals one of the listed control orgs.
        return ctrlOrgs.stream().anyMatch(org -> org.equals(bizOrgId));
    }
   /**
    * Bubble-sorts in descending order in place and returns the same array it received. Each outer
    * pass pushes the smallest remaining value to the end, so the inner bound shrinks by one. For
    * {3,1,2}, the first pass swaps 1 and 2 to give {3,2,1}, and the second pass makes no swap.
    * Empty and one-element arrays come back unchanged.
    */
   public static int[] sort(int[] arr){

       //每次的比较
       for (int i=0; i<arr.length-1;i++){
           //每次的比较到 arr.length  - i  - 1
           for (int j=0; j<arr.length-i-1;j++){
              //比较方式为 < ，降序
              /*
              此时arr[j]为当前位置，arr[j+1]为后一个位置
               */
              if(arr[j] < arr[j+1]){
                  //下面是准备交换的值
                  int temp = arr[j];
                  arr[j]   = arr[j+1];
                  arr[j+1] = temp;
              }
           }
       }
       return arr;
   }

}
