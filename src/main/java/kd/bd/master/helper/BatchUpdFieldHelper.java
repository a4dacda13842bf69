/*
 * Runs a batch field update for customer, supplier and material base data. From a list,
 * showBatchUpdForm checks the selected rows against the cached business org and the modify
 * permission. It then opens the bd_batchupdfield modal with the entity number, an id list and an
 * id-to-number map as custom params, and every later method reads these back from the dialog's
 * view. In the dialog, the metadata property of the chosen field decides which value control is
 * shown, what options it offers and how its F7 list is filtered. batchUpdate prunes the id list in
 * place through lock, material-type and extension checks, saves the remaining records, reports the
 * outcome on the parent view and writes an operation log.
 */
package kd.bd.master.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bd.master.business.custom.ext.BatchUpdExtCheckingImpl;
import kd.bd.master.business.custom.ext.IBatchUpdExtChecking;
import kd.bd.master.enums.EnableEnum;
import kd.bd.master.enums.MaterialTypeEnum;
import kd.bd.master.enums.StatusEnum;
import kd.bd.master.util.FormShowParameterUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.AssistantDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.JSONUtils;

/**
 * 批量修改字段辅助类
 *
 */
public class BatchUpdFieldHelper {
    /**
     * Shared logger; records unsupported entity numbers, empty unit lookups, update counts and
     * failures.
     */
    private static final Log log = LogFactory.getLog(BatchUpdFieldHelper.class);

    // 客户控件
    public static final String KEY_CUSTOMER_COMBO_FIELD = "customercombofield";
    // 供应商控件
    public static final String KEY_SUPPLIER_COMBO_FIELD = "suppliercombofield";
    // 物料控件
    public static final String KEY_MATERIAL_COMBO_FIELD = "materialcombofield";
    // 修改值-F7维护控件
    public static final String KEY_UPDATE_VALUE_F7 = "updatevaluef7";
    // 修改值-下拉维护控件
    private static final String KEY_UPDATE_VALUE_COMBO = "updatevaluecombo";
    // 修改值-多选维护控件
    private static final String KEY_UPDATE_VALUE_MULCOMBO = "updatevaluemulcombo";
    // 修改值-布尔型维护控件
    private static final String KEY_UPDATE_VALUE_CHECKBOX = "updatevaluecheckbox";
    // 修改值-数量型维护控件
    private static final String KEY_UPDATE_VALUE_QTY = "updatevalueqty";
    // 修改值-文本型维护控件
    private static final String KEY_UPDATE_VALUE_TEXT = "updatevaluetext";
    // 隐藏控件：基础资料列表控件中用于过滤的字段
    private static final String KEY_ITEM_CLASS_TYPE_FIELD = "itemclasstypefield";
    // 计量单位字段
    private static final String MEASUREUNIT = "measureunit";

    // 单据修改时间
    private static final String KEY_MODIFY_TIME = "modifytime";
    // 单据修改人
    private static final String KEY_MODIFIER = "modifier";

    // 实体编码
    private static final String KEY_ENTITYNUMBER_PARAM = "entityNumber";
    //单据Ids
    private static final String KEY_DATAIDS_PARAM = "dataIds";
    //单据Ids和编号的映射
    private static final String KEY_ID_NUMBER_MAP = "idNumberMap";

    public static final String KEY_OK_BTN = "btnok";

    /**
     * Custom param name under which updValF7Filter hands an OrgProp's org function to the F7 list.
     */
    private static final String KEY_ORG_FUNC_ID = "orgFuncId";
    /**
     * Property name that triggers the extra tax-rate base data filter in updValF7Filter; it is
     * compared with the property name, not with a control key.
     */
    private static final String KEY_TAXRATE = "taxrate";
    // 操作错误消息显示页面
    private static final String KEY_BOS_OPERATIONRESULT = "bos_operationresult";
    // 错误消息分隔符
    private static final String LINE_BREAK = "\r\n";

    // 客户-禁止维护字段列表
    private static final Set<String> CUSTOMER_FORBIDDEN_UPD_FIELDS = Stream.of(
        "number",
        "name",
        "status",
        "creator",
        "modifier",
        "enable",
        "createtime",
        "modifytime",
        "group",
        "org",
        "createorg",
        "useorg",
        "ctrlstrategy",
        "sourcedata",
        "bitindex",
        "srcindex",
        "disabler",
        "disabledate",
        "simplename",
        "customer_status",
        "invoicecustomerid",
        "delivercustomerid",
        "paymentcustomerid",
        "type",
        "country",
        "bizpartner_address",
        "linkman",
        "bizpartner_phone",
        "bizpartner_fax",
        "societycreditcode",
        "orgcode",
        "biz_register_num",
        "tx_register_no",
        "artificialperson",
        "internal_company",
        "bizpartnerid",
        "picturefield",
        "bizpartner",
        "adminorg",
        "regcapital",
        "businessterm",
        "businessscope",
        "establishdate",
        "bizfunction",
        "postal_code",
        "url",
        "admindivision",
        "invoicetype",
        "invoicehold",
        "invoiceaddress",
        "idno",
        "bloccustomer",
        "simplepinyin",
        "customerstatus",
        "taxregistplace",
        "taxno",
        "duns",
        "curegcapital")
        .collect(Collectors.toCollection(HashSet::new));

    // 供应商-禁止维护字段列表
    private static final Set<String> SUPPLIER_FORBIDDEN_UPD_FIELDS =   Stream.of(
        "number",
        "name",
        "status",
        "creator",
        "modifier",
        "enable",
        "createtime",
        "modifytime",
        "org",
        "createorg",
        "useorg",
        "ctrlstrategy",
        "sourcedata",
        "bitindex",
        "srcindex",
        "disabler",
        "disabledate",
        "invoicesupplierid",
        "deliversupplierid",
        "receivingsupplierid",
        "issuppcolla",
        "adminorg",
        "simplename",
        "taxtype",
        "type",
        "bizpartner_address",
        "linkman",
        "bizpartner_phone",
        "bizpartner_fax",
        "societycreditcode",
        "orgcode",
        "biz_register_num",
        "tx_register_no",
        "artificialperson",
        "internal_company",
        "bizpartnerid",
        "group",
        "picturefield",
        "bizpartner",
        "malldate",
        "mallstatus",
        "regcapital",
        "businessterm",
        "businessscope",
        "establishdate",
        "bizfunction",
        "invoicehold",
        "payhold",
        "admindivision",
        "url",
        "postal_code",
        "invoicetype",
        "employee",
        "invoiceaddress",
        "idno",
        "blocsupplier",
        "simplepinyin",
        "billaddress",
        "supplier_status",
        "invaliddate",
        "simplesupplier",
        "country")
        .collect(Collectors.toCollection(HashSet::new));

    // 物料-禁止维护字段列表
    private static final Set<String> MATERIAL_FORBIDDEN_UPD_FIELDS =   Stream.of(
        "number",
        "name",
        "status",
        "creator",
        "modifier",
        "enable",
        "createtime",
        "modifytime",
        "org",
        "createorg",
        "useorg",
        "ctrlstrategy",
        "sourcedata",
        "bitindex",
        "srcindex",
        "disabler",
        "disabledate",
        "baseunit",
        "approverid",
        "approvedate",
        "description",
        "oldnumber",
        "helpcode",
        "modelnum",
        "group",
        "materialtype",
        "materialform",
        "enablelot",
        "enableserial",
        "lifetime",
        "shelflife",
        "alertleadtime",
        "isuseauxpty",
        "serialunit",
        "enablelotsatinf",
        "lotsatinfoscheme",
        "enablesersatinf",
        "sersatinfoscheme",
        "enablelifemgr",
        "isdisposable",
        "isoutputrequest",
        "serialmu",
        "picturefield",
        "weightunit",
        "netweight",
        "grossweight",
        "height",
        "width",
        "length",
        "lengthunit",
        "volumnunit",
        "volume",
        "isenablematerialversion",
        "sparepart",
        "auxptyunit",
        "unitconvertdir",
        "simplepinyin",
        "completetag",
        "serviceattribute",
        "configproperties",
        "suite",
        "productline",
        "productfamily",
        "productseries",
        "productmodel",
        "deductiblerate"
        )
        .collect(Collectors.toCollection(HashSet::new));

    /**
     * 展示批量修改表单
     * @param view
     * @param pageCache
     * @param entityNumber
     * @param selectedRows
     */
    public static void showBatchUpdForm(IFormView view, IPageCache pageCache, String entityNumber, ListSelectedRowCollection selectedRows) {
        // Validation shows its own tip or result form before returning false, so the dialog is
        // simply not opened. An empty selection also returns false but shows nothing.
        if (!selectedRecordChecking(view, pageCache, entityNumber, selectedRows)) {
            return;
        }
        // These params are the only channel to the dialog: setUpdFieldVisibility,
        // getSuperFormFieldProp, batchUpdate and networkMutexChecking all read entityNumber,
        // dataIds and idNumberMap back from the dialog's custom params.
        Map<String, Object> params = prepareFormParams(entityNumber, selectedRows);
        // Opens the bd_batchupdfield form modally, titled with the localized batch-modify caption.
        view.showForm(FormShowParameterUtil.getDynamicForm("bd_batchupdfield",
            params, null, ShowType.Modal,
            ResManager.loadKDString("批量修改", "BatchUpdFieldHelper_0", "bd-master-business")));
    }

    /**
     * 对记录进行检查
     * @param view
     * @param pageCache
     * @param entityNumber
     * @param selectedRows
     * @return
     */
    private static boolean selectedRecordChecking(IFormView view, IPageCache pageCache, String entityNumber, ListSelectedRowCollection selectedRows) {
        //当前列表使用组织取缓存的createOrg
        String bizOrg = pageCache.get("createOrg");
        //当前应用
        String appNumber = view.getFormShowParameter().getAppId();
        // Collects one line per rejected row, each ended with LINE_BREAK, so the multi-row result
        // form lists them one per line.
        StringBuilder invalidTipsBuilder = new StringBuilder();
        boolean checkPermisson = true;
        int invalidTipsCount = 0;
        // Tested before the permission call, so an empty selection costs no service call and shows
        // no message.
        if (selectedRows.isEmpty()) {
            return false;
        }
        // A single permission check covers every selected row, using the DIM_ORG dimension, the
        // current app and the entity. A result of 0 marks the user as lacking the right and
        // anything else passes. bizOrg comes from the list's page cache under createOrg and is
        // parsed as a long here and again for each row.
        if (PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "DIM_ORG",Long.parseLong(bizOrg),
                appNumber,
                entityNumber, "4715a0df000000ac") == 0) {
            checkPermisson = false;
        }

        for (ListSelectedRow selectedRow : selectedRows) {
            // A row whose main org differs from the cached business org gets only this message.
            // The continue skips the permission message, so each row adds at most one line and one
            // count. Example: three rows, one of them from another org, and a user without
            // permission give 1 + 2 = 3 lines.
            if(selectedRow.getMainOrgId() != Long.parseLong(bizOrg)){
                invalidTipsBuilder.append(String.format(ResManager.loadKDString("%s：该基础数据的创建组织与当前业务组织不一致，不允许批量修改。", "BatchUpdFieldHelper_1", "bd-master-business"), selectedRow.getNumber())).append(LINE_BREAK);
                invalidTipsCount++;
                continue;
            }
            // Reached only for rows in the matching org, so a user without permission gets one
            // line for each such row.
            if(!checkPermisson){
                invalidTipsBuilder.append(String.format(ResManager.loadKDString("%s：该用户在当前业务组织下没有修改权限。",
                        "BatchUpdFieldHelper_5", "bd-master-business"), selectedRow.getNumber())).append(LINE_BREAK);
                invalidTipsCount++;
            }
        }
        //单条记录直接提示，多条的话弹出错误消息页面
        if (invalidTipsCount == 1) {
            // A single problem goes to a tip; the trailing LINE_BREAK is stripped so the tip has
            // no empty line.
            view.showTipNotification(invalidTipsBuilder.toString().replace(LINE_BREAK, ""));
            return false;
        } else if (invalidTipsCount > 1) {
            // Two or more problems open the operation result form instead, with the builder itself
            // passed as errorMsg. Any invalid row blocks the whole batch, even when the other rows
            // are fine.
            Map<String, Object> params = new HashMap<>(2);
            params.put("errorMsg", invalidTipsBuilder);
            view.showForm(FormShowParameterUtil.getOperResultForm(KEY_BOS_OPERATIONRESULT,
                params, null, ShowType.Modal));
            return false;
        }
        // Reached only when the count is 0, meaning every row matched the org and the permission
        // passed.
        return true;
    }

    /**
     * 准备批量修改表单参数
     * @param entityNumber
     * @param selectedRows
     * @return
     */
    private static Map<String, Object> prepareFormParams(String entityNumber, ListSelectedRowCollection selectedRows) {
        // Both collections are sized to the selection. Each primary key is cast to Long, so the
        // entity's ids must be Long values for this cast to succeed.
        List<Long> dataIds = new ArrayList<>(selectedRows.size());
        Map<Long, String> idNumberMap = new HashMap<>(selectedRows.size());
        for (ListSelectedRow row : selectedRows) {
            Long id = (Long) row.getPrimaryKeyValue();
            dataIds.add(id);
            // The map turns an id back into its number for later messages. Its size also becomes
            // the total in the result summary, while dataIds gets pruned. A repeated id would
            // appear twice in the list but only once in the map.
            idNumberMap.put(id, row.getNumber());
        }
        Map<String, Object> params = new HashMap<>(4);
        params.put(KEY_ENTITYNUMBER_PARAM, entityNumber);
        params.put(KEY_DATAIDS_PARAM, dataIds);
        params.put(KEY_ID_NUMBER_MAP, idNumberMap);
        return params;
    }

    /**
     * 按实体类型展示和隐藏修改字段控件
     * @param view
     */
    public static void setUpdFieldVisibility(IFormView view) {
        // For a known entity, exactly one of the three field combos is shown, chosen from the
        // entityNumber custom param. Any other entity hides all three and is logged, which leaves
        // nothing to pick.
        Map<String, Object> formShowParams = view.getFormShowParameter().getCustomParams();
        String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
        if("bd_customer".equals(entityNumber)){
            view.setVisible(true, KEY_CUSTOMER_COMBO_FIELD);
            view.setVisible(false, KEY_SUPPLIER_COMBO_FIELD);
            view.setVisible(false, KEY_MATERIAL_COMBO_FIELD);
        }else if("bd_supplier".equals(entityNumber)){
            view.setVisible(true, KEY_SUPPLIER_COMBO_FIELD);
            view.setVisible(false, KEY_CUSTOMER_COMBO_FIELD);
            view.setVisible(false, KEY_MATERIAL_COMBO_FIELD);
        } else if("bd_material".equals(entityNumber)){
            view.setVisible(true, KEY_MATERIAL_COMBO_FIELD);
            view.setVisible(false, KEY_CUSTOMER_COMBO_FIELD);
            view.setVisible(false, KEY_SUPPLIER_COMBO_FIELD);
        }else{
            log.info("unsupport entityNumber:" + entityNumber);
            view.setVisible(false, KEY_MATERIAL_COMBO_FIELD);
            view.setVisible(false, KEY_CUSTOMER_COMBO_FIELD);
            view.setVisible(false, KEY_SUPPLIER_COMBO_FIELD);
        }
    }

    /**
     * 设置修改值的控件
     * @param view
     */
    public static void setUpdValVisibility(IFormView view) {
        // A null property leaves the controls unchanged and shows no tip.
        IDataEntityProperty property = getSuperFormFieldProp(view);
        if (property == null)
            return;
        // All six value controls are hidden first, so switching fields never leaves the previous
        // field's control showing. At most one is made visible below.
        hideAllUpdValControl(view);
        // The first matching type wins, and MulComboProp is tested before ComboProp, so the order
        // of these tests decides the control. Unlisted types keep every control hidden and show a
        // tip.
        if (property instanceof MulComboProp) {
            view.setVisible(true, KEY_UPDATE_VALUE_MULCOMBO);
        } else if (property instanceof ComboProp) {
            view.setVisible(true, KEY_UPDATE_VALUE_COMBO);
        } else if (property instanceof BasedataProp) {
            view.setVisible(true, KEY_UPDATE_VALUE_F7);
        } else if (property instanceof BooleanProp) {
            view.setVisible(true, KEY_UPDATE_VALUE_CHECKBOX);
        } else if (property instanceof QtyProp) {
            view.setVisible(true, KEY_UPDATE_VALUE_QTY);
        } else if (property instanceof TextProp) {
            view.setVisible(true, KEY_UPDATE_VALUE_TEXT);
        } else {
            view.showTipNotification(ResManager.loadKDString("不支持的字段类型。", "BatchUpdFieldHelper_26", "bd-master-business"));
        }
    }

    /**
     * 隐藏所有修改值控件
     * @param view
     */
    private static void hideAllUpdValControl(IFormView view) {
        view.setVisible(false, KEY_UPDATE_VALUE_F7);
        view.setVisible(false, KEY_UPDATE_VALUE_COMBO);
        view.setVisible(false, KEY_UPDATE_VALUE_MULCOMBO);
        view.setVisible(false, KEY_UPDATE_VALUE_CHECKBOX);
        view.setVisible(false, KEY_UPDATE_VALUE_QTY);
        view.setVisible(false, KEY_UPDATE_VALUE_TEXT);
    }

    /**
     * 设置修改值的所有可选项
     * @param view
     */
    public static void setUpdValOptions(IFormView view, IDataModel dataModal) {
        // Works on the field chosen in the dialog: it reads the same property as
        // setUpdValVisibility and prepares the control that method made visible. Boolean and text
        // fields need no setup here.
        IDataEntityProperty superFormFieldProp = getSuperFormFieldProp(view);
        if (superFormFieldProp instanceof MulComboProp) {
            // The old selection is cleared before the item list is replaced, so a value from a
            // previously chosen field cannot linger.
            dataModal.setValue(KEY_UPDATE_VALUE_MULCOMBO, "");
            MulComboProp comboProp = ((MulComboProp) superFormFieldProp);
            List<ValueMapItem> srcComboItems = comboProp.getComboItems();
            List<ComboItem> targComboItems = new ArrayList<>(srcComboItems.size());
            // Each metadata item's value and display name become a ComboItem in the field's own
            // order. The control is cast to ComboEdit, so it must be a combo editor.
            ComboEdit targCombo = (ComboEdit) view.getControl(KEY_UPDATE_VALUE_MULCOMBO);
            ComboItem item = null;
            for (ValueMapItem srcComboItem : srcComboItems) {
                item = new ComboItem();
                item.setValue(srcComboItem.getValue());
                item.setCaption(srcComboItem.getName());
                targComboItems.add(item);
            }
            targCombo.setComboItems(targComboItems);
        } else if (superFormFieldProp instanceof ComboProp) {
            // Same copy as the multi-select branch, feeding the single-select combo control
            // instead.
            dataModal.setValue(KEY_UPDATE_VALUE_COMBO, "");
            ComboProp comboProp = ((ComboProp) superFormFieldProp);
            List<ValueMapItem> srcComboItems = comboProp.getComboItems();
            List<ComboItem> targComboItems = new ArrayList<>(srcComboItems.size());
            ComboEdit targCombo = (ComboEdit) view.getControl(KEY_UPDATE_VALUE_COMBO);
            ComboItem item = null;
            for (ValueMapItem srcComboItem : srcComboItems) {
                item = new ComboItem();
                item.setValue(srcComboItem.getValue());
                item.setCaption(srcComboItem.getName());
                targComboItems.add(item);
            }
            targCombo.setComboItems(targComboItems);
        } else if (superFormFieldProp instanceof BasedataProp) {
            // Clears the F7 value and writes the field's base entity id into the hidden item-class
            // field that the base data list uses for filtering.
            dataModal.setValue(KEY_UPDATE_VALUE_F7, "");
            BasedataProp basedataProp = (BasedataProp) superFormFieldProp;
            String baseDataId = basedataProp.getBaseEntityId();
            dataModal.setValue(KEY_ITEM_CLASS_TYPE_FIELD, baseDataId);
        } else if (superFormFieldProp instanceof QtyProp){
            // For quantity fields the unit control is set to the selected records' unit with the
            // fewest precision digits (see queryMinPrecisionUnitId). getRelatedUnit names the unit
            // field on the entity.
            Map<String, Object> formShowParams = view.getFormShowParameter().getCustomParams();
            String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
            List<Long> dataIds = (List<Long>)formShowParams.get(KEY_DATAIDS_PARAM);
            QtyProp qtyProp = (QtyProp) superFormFieldProp;
            String measureUnitKey = qtyProp.getRelatedUnit();
            //在所选记录的计量单位中选择精度位数最小的
            Long minPrecisionUnitId = queryMinPrecisionUnitId(entityNumber, dataIds, measureUnitKey);
            dataModal.setValue(MEASUREUNIT, minPrecisionUnitId);
        }
    }

    /**
     * 在所选记录的计量单位中选择精度位数最小的
     * @param entityNumber
     * @param dataIds
     * @param measureUnitKey
     * @return
     */
    private static Long queryMinPrecisionUnitId(String entityNumber, List<Long> dataIds, String measureUnitKey) {
        // The trace span times the cached load and the stream as one unit; try-with-resources
        // closes it on return.
        try (TraceSpan ignored = Tracer.create("bd BatchUpdFieldHelper", "queryMinPrecisionUnitId")) {
            //默认值为0
            Long result = 0L;
            // Loads every selected record of the entity through the cache, keyed by id.
            Map<Object, DynamicObject> dataInfoMap = BusinessDataServiceHelper.loadFromCache(dataIds.toArray(), entityNumber);
            //过滤单位为空的数据，再取精度最小的单位
            List<DynamicObject> unitNotNullList = dataInfoMap.values().stream().filter(p -> p.getDynamicObject(measureUnitKey) != null).collect(Collectors.toList());
            // Records without a unit are dropped first, then the unit with the smallest precision
            // integer is taken. Example: units with precision 4, 2 and 2 yield a unit with
            // precision 2. With no units at all the result stays 0 and the empty case is logged.
            Optional<DynamicObject> minPrecisionUnit = unitNotNullList.stream()
                .map(s -> s.getDynamicObject(measureUnitKey))
                .min(Comparator.comparingInt(p -> p.getInt("precision")));
            if(minPrecisionUnit.isPresent()){
                result = minPrecisionUnit.get().getLong("id");
            }else{
                log.info("bd BatchUpdFieldHelper.queryMinPrecisionUnitId: minPrecisionUnit is empty");
            }
            return result;
        }
    }

    /**
     * 对于部分字段，根据字段属性，更改其控件属性
     * @param view
     */
    public static void setUpdValProp(IFormView view, IDataModel dataModal) {
        // Only base data fields are affected. The F7 control's editor metadata gets the field's
        // display property under dsp, so the control shows the same property that the field itself
        // displays.
        IDataEntityProperty superFormFieldProp = getSuperFormFieldProp(view);
        if (superFormFieldProp instanceof BasedataProp) {
            BasedataProp basedataProp = (BasedataProp) superFormFieldProp;
            Map<String, Object> prop = new HashMap<>(2);
            Map<String, Object> editor = new HashMap<>(2);
            editor.put("dsp", basedataProp.getDisplayProp());
            prop.put("item", editor);
            view.updateControlMetadata(KEY_UPDATE_VALUE_F7, prop);
        }
    }


    /**
     * Central lookup used by the visibility, options, checks, update and F7 filter methods. The
     * field number picked in the entity's combo is looked up in that entity's cached main
     * metadata, so every caller sees the field currently chosen in the dialog model.
     */
    private static IDataEntityProperty getSuperFormFieldProp(IFormView view) {
        Map<String, Object> formShowParams = view.getFormShowParameter().getCustomParams();
        String entityNumber = (String) formShowParams.get(KEY_ENTITYNUMBER_PARAM);
        String updField = (String) view.getModel().getValue(getUpdFieldNumber(entityNumber));
        MainEntityType superEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return superEntityType.findProperty(updField);
    }

    /**
     * Maps the trimmed entity number to its field combo key; an unknown entity gives an empty
     * string.
     */
    private static String getUpdFieldNumber(String entityNumber) {
        String result = "";
        switch (StringUtils.trimToEmpty(entityNumber)) {
            case "bd_customer":
                result = KEY_CUSTOMER_COMBO_FIELD;
                break;
            case "bd_supplier":
                result = KEY_SUPPLIER_COMBO_FIELD;
                break;
            case "bd_material":
                result = KEY_MATERIAL_COMBO_FIELD;
                break;
            default: break;
        }
        return result;
    }

    /**
     * 批量修改
     * @param view
     * @param dataModal
     */
    public static void batchUpdate(IFormView view, IDataModel dataModal) {
        // Everything here comes from the custom params set by prepareFormParams. dataIds is
        // modified in place by the checks below, so ids removed by one check are gone for the
        // later checks, the load and the log.
        Map<String, Object> formShowParams = view.getFormShowParameter().getCustomParams();
        String entityNumber = (String)formShowParams.get(KEY_ENTITYNUMBER_PARAM);
        List<Long> dataIds = (List<Long>)formShowParams.get(KEY_DATAIDS_PARAM);
        Map<Long, String> idNumberMap = (Map<Long, String>)formShowParams.get(KEY_ID_NUMBER_MAP);

        //根据实体类型取修改字段id
        String updField = (String)dataModal.getValue(getUpdFieldNumber(entityNumber));
        // Stays an empty string when the property matches none of the branches below.
        Object updVal = "";
        // The value is read from whichever control matches the property type, in the same branch
        // order as setUpdValVisibility.
        IDataEntityProperty property = getSuperFormFieldProp(view);
        if (property instanceof MulComboProp) {
            updVal = dataModal.getValue(KEY_UPDATE_VALUE_MULCOMBO);
        } else if (property instanceof ComboProp) {
            updVal = dataModal.getValue(KEY_UPDATE_VALUE_COMBO);
        } else if (property instanceof BasedataProp) {
            Object updValF7 = dataModal.getValue(KEY_UPDATE_VALUE_F7);
            // An F7 value is reduced to its primary key; with nothing chosen, the update value
            // becomes 0.
            updVal = updValF7 instanceof DynamicObject ? ((DynamicObject) updValF7).getPkValue() : 0;
        } else if (property instanceof BooleanProp) {
            updVal = dataModal.getValue(KEY_UPDATE_VALUE_CHECKBOX);
        } else if (property instanceof QtyProp) {
            updVal = dataModal.getValue(KEY_UPDATE_VALUE_QTY);
        } else if (property instanceof TextProp) {
            updVal = dataModal.getValue(KEY_UPDATE_VALUE_TEXT);
        }

        // 针对批量修改字段的检查
        if (!updFieldChecking(view, entityNumber, updField)) {
            // Field checks run before any record is touched. A blank, unsupported or forbidden
            // field ends the action with a tip and leaves the dialog open, because the closing
            // step is never reached.
            return;
        }
        // Every check below appends to this builder. A non-blank builder at the end switches the
        // summary from the success tip to the error result form.
        StringBuilder errMsgBuilder = new StringBuilder();
        // 网络锁检查，剔除正在编辑的记录
        try (TraceSpan ignored = Tracer.create("BatchUpdFieldHelper", "networkMutexChecking")) {
            // Locked records are removed from dataIds and reported by number; the remaining
            // records continue.
            StringBuilder checkingResult = networkMutexChecking(view, entityNumber, dataIds);
            errMsgBuilder.append(checkingResult);
        }

        //物料，非业务信息控制字段判断
        if("bd_material".equals(entityNumber) && isMaterialBizCheckbox(updField) && dataIds.size() > 0){
            //物料的非业务信息控制字段的判断
            try (TraceSpan ignored = Tracer.create("BatchUpdFieldHelper", "materialBizInfoChecking")) {
                // Runs only for the ten boolean business flags of materials and only while ids
                // remain. A failed rule clears dataIds, so no material is updated.
                StringBuilder bizInfoCheckingResult = materialBizInfoChecking(dataModal, dataIds);
                errMsgBuilder.append(bizInfoCheckingResult);
            }
        }

        //校验数据是否是“物资”类别
        if("bd_material".equals(entityNumber) && dataIds.size() > 0){
            // Turning farmproducts on requires every selected material to be of the supplies type,
            // and a single material of another type clears all ids. updVal must be a Boolean here
            // for the unboxing cast. Turning the flag off skips the check.
            if("farmproducts".equals(updField) && (boolean)updVal){
                //是否存在不属于“物资”的数据
                boolean isExistNotSuppliesRecords = QueryServiceHelper.exists("bd_material", new QFilter[]{
                    new QFilter("id", "in", dataIds),
                    new QFilter("materialtype", "!=", MaterialTypeEnum.SUPPLIES.getCode())
                });
                //操作不是物资,不可批量修改
                if(isExistNotSuppliesRecords){
                    dataIds.clear();
                    errMsgBuilder.append(ResManager.loadKDString("所选记录含非物资类型的物料，请重新选择。", "BatchUpdFieldHelper_29", "bd-master-business"));
                }
            }
        }

        // 批量修改预处理开放接口，检查结果计入错误信息
        Object newUpdVal = updVal;
        // newUpdVal exists because updVal is reassigned above and so cannot be captured by the
        // lambda. The proxy serves the SYS_BASEDATA_BATCHUPDATE_UPDATE extension point with
        // BatchUpdExtCheckingImpl as its default, and the checker receives the live, already
        // pruned dataIds list.
        IBatchUpdExtChecking extCheckingImpl = new BatchUpdExtCheckingImpl();
        PluginProxy<IBatchUpdExtChecking> pluginProxy = PluginProxy.create(extCheckingImpl, IBatchUpdExtChecking.class, "SYS_BASEDATA_BATCHUPDATE_UPDATE", null);
        List<String> extCheckingResultList = pluginProxy.callReplace(
                checker -> checker.doExtChecking(entityNumber, idNumberMap, dataIds, updField, newUpdVal));
        // Messages are appended with no separator, so a checker message needs its own line break
        // to appear on its own line.
        extCheckingResultList.stream().forEach(errMsgBuilder::append);

        // 批量执行update动作
        DynamicObject[] updEntityArr = new DynamicObject[0];
        // An empty id list skips the load and leaves an empty array, for which doUpdate returns
        // early.
        if (dataIds.size() > 0) {
            try (TraceSpan ignored = Tracer.create("BatchUpdFieldHelper", "BusinessDataServiceHelper.load")) {
                updEntityArr =
                        BusinessDataServiceHelper.load(dataIds.toArray(), EntityMetadataCache.getDataEntityType(entityNumber));
            }
        }

        //记录修改前的单据信息，用于操作日志
        List<Map<String, Object>> beforeUpdateBillInfos = getBeforeUpdateBillInfos(updEntityArr, updField);

        // Starts as an empty result, so the success-count step below still has something to read
        // when the update throws.
        OperationResult updResult = new OperationResult();
        try (TraceSpan ignored = Tracer.create("BatchUpdFieldHelper", "doUpdate")) {
            log.info("BatchUpdFieldHelper.batchUpdate,record num: " + dataIds.size());
            // A failed save is turned into error text. A thrown exception is logged and appended
            // with its localized message instead of ending the action, so the summary and the log
            // still run.
            updResult = doUpdate(entityNumber, updEntityArr, updField, updVal);
            if (!updResult.isSuccess()) {
                errMsgBuilder.append(getOperateErrMsg(updResult));
            }
        } catch (Exception e) {
            log.error("BatchUpdFieldHelper.batchUpdate exception", e);
            errMsgBuilder.append(ResManager.loadKDString("修改失败：", "BatchUpdFieldHelper_4", "bd-master-business")).append(e.getLocalizedMessage()).append(LINE_BREAK);
        }

        // 成功tips生成和表单关闭
        int totalRecordsCount = ((Map<Long, String>)formShowParams.get(KEY_ID_NUMBER_MAP)).size();
        // Success ids go into a set, so a key reported twice is counted once.
        List<Object> successPkIdList = updResult.getSuccessPkIds();
        Set<Object> successPkIdSet =  new HashSet<>(successPkIdList.size());
        for (Object successPkId : successPkIdList) {
            successPkIdSet.add(successPkId);
        }
        int successRecordsCount = successPkIdSet.size();
        // Shows the summary on the parent view, closes the dialog and returns the text used for
        // the log.
        String batchUpdResult = batchUpdResultTips(view, errMsgBuilder, totalRecordsCount, successRecordsCount);

        // The log is written after the dialog is closed, whatever the outcome, even when nothing
        // was saved.
        try (TraceSpan ignored = Tracer.create("BatchUpdFieldHelper", "saveOperLog")) {
            // 记录操作日志
            saveOperLog(entityNumber, batchUpdResult, beforeUpdateBillInfos, updField, updVal);
        }
    }


    /**
     * 批量修改字段检查
     * @param view
     * @param entityNumber
     * @param updField
     * @return
     */
    private static boolean updFieldChecking(IFormView view, String entityNumber, String updField){
        // A blank field means nothing was picked. It is checked first, so no metadata lookup is
        // attempted.
        if (StringUtils.isBlank(updField)) {
            view.showTipNotification(ResManager.loadKDString("请选择批改字段", "BatchUpdFieldHelper_3", "bd-master-business"));
            return false;
        }
        boolean isValidFieldType = false;
        // Supported types are multi and single select, assistant data, base data, boolean,
        // quantity and text. Anything else, including a null property, is refused.
        IDataEntityProperty property = getSuperFormFieldProp(view);
        if (property instanceof MulComboProp || property instanceof ComboProp
            || property instanceof AssistantProp || property instanceof BasedataProp
            || property instanceof BooleanProp || property instanceof QtyProp
            || property instanceof TextProp) {
            isValidFieldType = true;
        }
        if (!isValidFieldType) {
            view.showTipNotification(ResManager.loadKDString("不支持的字段类型。", "BatchUpdFieldHelper_26", "bd-master-business"));
            return false;
        }

        // Any entity other than customer or supplier uses the material list.
        Set<String> forbiddenUpdFields = null;
        if("bd_customer".equals(entityNumber)){
            forbiddenUpdFields = CUSTOMER_FORBIDDEN_UPD_FIELDS;
        }else if("bd_supplier".equals(entityNumber)){
            forbiddenUpdFields = SUPPLIER_FORBIDDEN_UPD_FIELDS;
        }else{
            forbiddenUpdFields = MATERIAL_FORBIDDEN_UPD_FIELDS;
        }

        // A field in the entity's forbidden set is rejected before any record is loaded.
        if(forbiddenUpdFields.contains(updField)){
            view.showTipNotification(ResManager.loadKDString("非出厂预置的标准产品字段，不允许批量修改。", "BatchUpdFieldHelper_25", "bd-master-business"));
            return false;
        }
        return true;
    }

    //类型为boolean，且修改前需要进行检查的物料字段集合
    private static boolean isMaterialBizCheckbox(String fieldNum){
        // The ten material enable flags whose change needs the extra checks in
        // materialBizInfoChecking.
        return "enablepur".equals(fieldNum) //可采购
            || "enablesale".equals(fieldNum)  //可销售
            || "enableinv".equals(fieldNum)  //可库存
            || "enableproduct".equals(fieldNum) //可生产
            || "enableasset".equals(fieldNum) //可资产
            || "enableoutsource".equals(fieldNum) //可委外
            || "enabletrustee".equals(fieldNum) //可受托
            || "enableconsign".equals(fieldNum) //可寄售
            || "enablevmi".equals(fieldNum) //可VMI
            || "enableinspect".equals(fieldNum) //可质检
            ;
    }

    //针对物料非业务信息控制字段的判断
    private static StringBuilder materialBizInfoChecking(IDataModel dataModal, List<Long> dataIds){
        // Field and value are read straight from the dialog's data entity rather than taken from
        // batchUpdate's variables. The value comes from the checkbox control, which is the control
        // these boolean flags use.
        StringBuilder checkingResult = new StringBuilder();
        String updField = dataModal.getDataEntity().getString(KEY_MATERIAL_COMBO_FIELD);
        boolean updVal = dataModal.getDataEntity().getBoolean(KEY_UPDATE_VALUE_CHECKBOX);
        //可资产、可质检：所选物料含费用或服务类型时不允许批量修改
        if("enableasset".equals(updField) || "enableinspect".equals(updField)){
            // The type-based rules run first. On failure each one clears dataIds and returns at
            // once, so at most one message is produced and no later rule runs.
            List<String> materialTypeList = new LinkedList<String>();
            materialTypeList.add(MaterialTypeEnum.FEE.getCode());
            materialTypeList.add(MaterialTypeEnum.SERVICE.getCode());
            // One exists query over the selected ids decides the whole batch: a single fee or
            // service material blocks every record.
            boolean isExistFeeOrSrvRecords = QueryServiceHelper.exists("bd_material", new QFilter[]{
                new QFilter("id", "in", dataIds),
                new QFilter("materialtype", "in", materialTypeList)
            });
            if(isExistFeeOrSrvRecords){
                checkingResult.append(getMaterialBizInfoCheckingMsg("feeOrSrv", updField)).append(LINE_BREAK);
                dataIds.clear();
                return checkingResult;
            }
        }

        //可生产、可委外、可受托、可VMI：所选物料含费用、资产或服务类型时不允许批量修改
        if("enableproduct".equals(updField) || "enableoutsource".equals(updField) || "enabletrustee".equals(updField) || "enablevmi".equals(updField)){
            List<String> materialTypeList = new LinkedList<String>();
            materialTypeList.add(MaterialTypeEnum.FEE.getCode());
            materialTypeList.add(MaterialTypeEnum.ASSET.getCode());
            materialTypeList.add(MaterialTypeEnum.SERVICE.getCode());
            // Same pattern for the production, outsourcing, trustee and VMI flags, this time with
            // fee, asset or service types.
            boolean isExistFeeOrSrvOrAssetRecords = QueryServiceHelper.exists("bd_material", new QFilter[]{
                new QFilter("id", "in", dataIds),
                new QFilter("materialtype", "in", materialTypeList)
            });
            if(isExistFeeOrSrvOrAssetRecords){
                checkingResult.append(getMaterialBizInfoCheckingMsg("feeOrSrvOrAsset", updField)).append(LINE_BREAK);
                dataIds.clear();
                return checkingResult;
            }
        }

        //可库存：所选物料含费用类型时不允许批量修改
        if("enableinv".equals(updField)){
            // enableinv can pass this type rule and still be stopped by the business-info rule
            // below when it is being turned off.
            boolean isExistFeeRecords = QueryServiceHelper.exists("bd_material", new QFilter[]{
                new QFilter("id", "in", dataIds),
                new QFilter("materialtype", "=", MaterialTypeEnum.FEE.getCode())
            });
            if(isExistFeeRecords){
                checkingResult.append(getMaterialBizInfoCheckingMsg("fee", updField)).append(LINE_BREAK);
                dataIds.clear();
                return checkingResult;
            }
        }

        //可寄售：所选物料含费用或资产类型时不允许批量修改
        if("enableconsign".equals(updField)){
            List<String> materialTypeList = new LinkedList<String>();
            materialTypeList.add(MaterialTypeEnum.FEE.getCode());
            materialTypeList.add(MaterialTypeEnum.ASSET.getCode());
            // For enableconsign only fee or asset types block; service materials pass this rule.
            boolean isExistFeeOrSrvOrAssetRecords = QueryServiceHelper.exists("bd_material", new QFilter[]{
                new QFilter("id", "in", dataIds),
                new QFilter("materialtype", "in", materialTypeList)
            });
            if(isExistFeeOrSrvOrAssetRecords){
                checkingResult.append(getMaterialBizInfoCheckingMsg("feeOrAsset", updField)).append(LINE_BREAK);
                dataIds.clear();
                return checkingResult;
            }
        }

        //取消可采购/可销售/可库存/可生产/可质检时，若已存在已审核且可用的对应业务信息，则不允许批量修改
        if("enablepur".equals(updField) && !updVal && isExistBizInfo("enablepur")){
            checkingResult.append(getMaterialBizInfoCheckingMsg("other", updField)).append(LINE_BREAK);
            dataIds.clear();
        }else if("enablesale".equals(updField) && !updVal && isExistBizInfo("enablesale")){
            checkingResult.append(getMaterialBizInfoCheckingMsg("other", updField)).append(LINE_BREAK);
            dataIds.clear();
        }else if("enableinv".equals(updField) && !updVal && isExistBizInfo("enableinv")){
            checkingResult.append(getMaterialBizInfoCheckingMsg("other", updField)).append(LINE_BREAK);
            dataIds.clear();
        }else if("enableproduct".equals(updField) && !updVal && isExistBizInfo("enableproduct")){
            checkingResult.append(getMaterialBizInfoCheckingMsg("other", updField)).append(LINE_BREAK);
            dataIds.clear();
        }else if("enableinspect".equals(updField) && !updVal && isExistBizInfo("enableinspect")){
            checkingResult.append(getMaterialBizInfoCheckingMsg("other", updField)).append(LINE_BREAK);
            dataIds.clear();
        }

        return checkingResult;
    }

    //获取物料业务字段检查不通过时的提示
    private static String getMaterialBizInfoCheckingMsg(String materialType, String fieldNum){
        // Builds the message in two steps: the flag number picks a localized field name, then the
        // rule category picks the template. An unknown flag leaves the name empty, and an unknown
        // category returns an empty string.
        String result = "";
        String fieldName = "";
        if("enablepur".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可采购", "BatchUpdFieldHelper_13", "bd-master-business");
        }else if("enablesale".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可销售", "BatchUpdFieldHelper_14", "bd-master-business");
        }else if("enableinv".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可库存", "BatchUpdFieldHelper_15", "bd-master-business");
        }else if("enableproduct".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可生产", "BatchUpdFieldHelper_16", "bd-master-business");
        }else if("enableasset".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可资产", "BatchUpdFieldHelper_17", "bd-master-business");
        }else if("enableoutsource".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可委外", "BatchUpdFieldHelper_18", "bd-master-business");
        }else if("enabletrustee".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可受托", "BatchUpdFieldHelper_19", "bd-master-business");
        }else if("enableconsign".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可寄售", "BatchUpdFieldHelper_20", "bd-master-business");
        }else if("enablevmi".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可VMI", "BatchUpdFieldHelper_21", "bd-master-business");
        }else if("enableinspect".equals(fieldNum)){
            fieldName = ResManager.loadKDString("可质检", "BatchUpdFieldHelper_22", "bd-master-business");
        }

        if("fee".equals(materialType)){
            result = String.format(ResManager.loadKDString("所选物料含费用类型，不允许批量修改%1$s标识。",
                "BatchUpdFieldHelper_27", "bd-master-business"), fieldName);
        }else if("feeOrAsset".equals(materialType)){
            result = String.format(ResManager.loadKDString("所选物料含费用或资产类型，不允许批量修改%1$s标识。",
                "BatchUpdFieldHelper_28", "bd-master-business"), fieldName);
        }else if("feeOrSrv".equals(materialType)){
            result = String.format(ResManager.loadKDString("所选物料含费用或服务类型，不允许批量修改%1$s标识。",
                "BatchUpdFieldHelper_23", "bd-master-business"), fieldName);
        }else if("feeOrSrvOrAsset".equals(materialType)){
            result = String.format(ResManager.loadKDString("所选物料含费用、服务或资产类型，不允许批量修改%1$s标识。",
                "BatchUpdFieldHelper_24", "bd-master-business"), fieldName);
        } else if("other".equals(materialType)){
            // The other category uses a fixed text per flag, so only the five flags handled by
            // isExistBizInfo get a message here.
            if("enablepur".equals(fieldNum)){
                result = ResManager.loadKDString("已存在任意一条已审核且可用的物料采购信息，不允许批量修改可采购标识。",
                    "BatchUpdFieldHelper_8", "bd-master-business");
            }else if("enablesale".equals(fieldNum)){
                result = ResManager.loadKDString("已存在任意一条已审核且可用的物料销售信息，不允许批量修改可销售标识。",
                    "BatchUpdFieldHelper_9", "bd-master-business");
            }else if("enableinv".equals(fieldNum)){
                result = ResManager.loadKDString("已存在任意一条已审核且可用的物料库存信息，不允许批量修改可库存标识。",
                    "BatchUpdFieldHelper_10", "bd-master-business");
            }else if("enableproduct".equals(fieldNum)){
                result = ResManager.loadKDString("已存在任意一条已审核且可用的物料生产信息，不允许批量修改可生产标识。",
                    "BatchUpdFieldHelper_11", "bd-master-business");
            }else if("enableinspect".equals(fieldNum)){
                result = ResManager.loadKDString("已存在任意一条已审核且可用的物料质检信息，不允许批量修改可质检标识。",
                    "BatchUpdFieldHelper_12", "bd-master-business");
            }
        }

        return result;
    }

    //针对控制字段，判断是否存在业务信息
    private static boolean isExistBizInfo(String bizInfoFlag){
        // A flag with no mapped entity returns false and is logged.
        boolean isExist = false;
        String entityName = "";

        switch (bizInfoFlag) {
            case "enablepur": entityName = "bd_materialpurchaseinfo"; break;
            case "enablesale": entityName = "bd_materialsalinfo"; break;
            case "enableinv": entityName = "bd_materialinventoryinfo"; break;
            case "enableproduct": entityName = "bd_materialmftinfo"; break;
            case "enableinspect": entityName = "bd_inspect_cfg"; break;
            default: break;
        }

        if (StringUtils.isBlank(entityName)) {
            log.info("BatchUpdFieldHelper.isExistBizInfo: entityName is empty");
            return isExist;
        }

        // The query has no id filter, so any enabled, audited row in the mapped entity counts, not
        // only rows of the selected materials. This matches the message texts, which speak of any
        // one record.
        isExist = QueryServiceHelper.exists(entityName, new QFilter[]{
            new QFilter("enable", "=", EnableEnum.ENABLE.getCode()),
            new QFilter("status", "=", StatusEnum.AUDIT.getCode())
        });
        return isExist;
    }


    //修改前单据信息
    private static List<Map<String, Object>> getBeforeUpdateBillInfos(DynamicObject[] beforeUpdateDataArr, String updField){
        // A null or empty array gives an empty list, and the log then reports a size of 0.
        List<Map<String, Object>> result = new LinkedList<>();
        if(beforeUpdateDataArr == null || beforeUpdateDataArr.length == 0){
            return result;
        }

        Map<String, Object> billInfoMap = null;
        for(DynamicObject beforeUpdateData : beforeUpdateDataArr){
            billInfoMap = new HashMap<String, Object>(16);
            billInfoMap.put("billId", beforeUpdateData.getPkValue());
            billInfoMap.put("billNo", beforeUpdateData.get("number"));

            //修改前值（基础资料字段记录其主键值）
            Object beforeUpdateVal = beforeUpdateData.get(updField);
            // A base data value is logged as its primary key rather than as the whole object, and
            // null becomes an empty string, so each entry serializes as a plain value.
            if(beforeUpdateVal instanceof DynamicObject){
                beforeUpdateVal = beforeUpdateData.getDynamicObject(updField).getPkValue();
            }
            if(beforeUpdateVal == null){
                beforeUpdateVal = "";
            }
            billInfoMap.put("beforeUpdateVal", beforeUpdateVal);

            result.add(billInfoMap);
        }
        return result;
    }

    //保存操作日志
    private static void saveOperLog(String entityNumber, String batchUpdResult, List<Map<String, Object>> beforeUpdateBillInfos, String updField, Object updVal){
        // The full detail, including every record's before-value, goes into the modify content as
        // JSON; the description holds only the summary text.
        Map<String, Object> modifyContentTag = new HashMap<String, Object>(16);
        modifyContentTag.put("entity", entityNumber);
        modifyContentTag.put("operateResult", batchUpdResult);
        modifyContentTag.put("updateField", updField);
        modifyContentTag.put("updateVal", updVal);
        modifyContentTag.put("beforeUpdateBillInfoSize", beforeUpdateBillInfos.size());
        modifyContentTag.put("beforeUpdateBillInfos", beforeUpdateBillInfos);
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setBizAppID("0efa1992000000ac");// 所属应用Id
        logInfo.setBizObjID(entityNumber);// 对应业务对象的标识
        logInfo.setOpName(ResManager.loadKDString("批量修改", "BatchUpdFieldHelper_0", "bd-master-business"));// 操作的名称
        String opDesc = batchUpdResult;
        // The description is cut to its first 250 characters. Example: a 400-character summary
        // keeps characters 0 to 249, while a text of exactly 250 characters is unchanged.
        if(opDesc.length() >= 250){
            // 操作描述最多保留250个字符
            opDesc = opDesc.substring(0, 250);
        }
        logInfo.setOpDescription(opDesc);// 操作的描述

        // 操作的变更内容，转成json记录
        try {
            // If JSON conversion fails, the error text is stored as the content so the log entry
            // is still added.
            logInfo.setModifyContentTag(JSONUtils.toString(modifyContentTag));
        } catch (IOException e) {
            logInfo.setModifyContentTag("BatchUpdFieldHelper saveOperLog,call JSONUtils.toString err:" + e.getMessage());
            log.error("BatchUpdFieldHelper saveOperLog,call JSONUtils.toString err:", e);
        }
        ILogService logSrv = ServiceFactory.getService(ILogService.class);//操作日志服务接口
        // The entry is sent through the log service obtained from ServiceFactory.
        logSrv.addLog(logInfo);
    }


    private static StringBuilder networkMutexChecking(IFormView view, String entityNumber, List<Long> dataIds) {
        StringBuilder checkingResult = new StringBuilder();
        Map<String, Object> formShowParams = view.getFormShowParameter().getCustomParams();
        // Numbers for the messages come from idNumberMap, since dataIds holds only ids.
        Map<Long, String> idNumberMap = (Map<Long, String>)formShowParams.get(KEY_ID_NUMBER_MAP);
        // try-with-resources closes the mutex. An IOException is only logged, and the ids already
        // removed and the messages already written are kept.
        try (DataMutex dataMutex = DataMutex.create()) {
            // The explicit iterator lets locked ids be removed from dataIds during the loop
            // without a ConcurrentModificationException.
            for (final Iterator<Long> iterator = dataIds.iterator(); iterator.hasNext();) {
                Long dataId = iterator.next();
                // Asks for the lock held on this record id in the entity's modify mutex group.
                // Non-null info means the record is locked, which the message reports as being
                // edited.
                Map<String, String> info = dataMutex.getLockInfo(String.valueOf(dataId),
                        MutexHelper.getMutexGroupId(entityNumber, "modify"), entityNumber);
                // 数据被锁定，剔除
                if (info != null) {
                    checkingResult.append(String.format(ResManager.loadKDString("%s：该基础数据正在编辑中，请稍后再试或联系系统管理员。", "BatchUpdFieldHelper_6", "bd-master-business"),
                        idNumberMap.get(dataId))).append(LINE_BREAK);
                    iterator.remove();
                }
            }
        } catch (IOException e) {
            log.error("BatchUpdFieldHelper-networkMutexChecking exception", e);
        }
        return checkingResult;
    }

    private static OperationResult doUpdate(String entityNumber, DynamicObject[] updEntityArr, String updField, Object updVal) {
        Long curUserId = RequestContext.get().getCurrUserId();
        // One timestamp is shared by every record of the batch.
        Date modifytime = new Date();
        // 将OperationResult接收，用于记录成功修改的条数
        OperationResult updResult = new OperationResult();
        // No records means no save call; the fresh result is returned.
        if (updEntityArr == null || updEntityArr.length == 0){
            return updResult;
        }
        // 批量赋值
        for (DynamicObject updateEntity : updEntityArr) {
            // The value, modifier and modify time are set on the loaded objects in memory only;
            // nothing is stored until the save operation below.
            updateEntity.set(updField, updVal);
            updateEntity.set(KEY_MODIFIER, curUserId);
            updateEntity.set(KEY_MODIFY_TIME, modifytime);
        }
        // All records go through the standard save operation in one call with default options, so
        // the save's own validations apply. The result lists which ids succeeded.
        updResult = OperationServiceHelper.executeOperate("save", entityNumber, updEntityArr,
            OperateOption.create());
        log.info("BatchUpdFieldHelper doUpdate: " + updEntityArr.length + " record, result: " + updResult.isSuccess());
        if (!updResult.isSuccess()) {
            log.error("BatchUpdFieldHelper doUpdate failed: " + getOperateErrMsg(updResult));
        }
        return updResult;
    }

    /**
     * 批量修改结果提示
     * @param view
     * @param errMsg 错误信息
     * @param totalRecordsCount 总的需要修改的单据数量
     * @param successRecordsCount 成功修改的单据数量
     * @return 批量修改结果
     */
    private static String batchUpdResultTips(IFormView view, StringBuilder errMsg, int totalRecordsCount, int successRecordsCount) {
        StringBuilder result = new StringBuilder();
        // 显示tips成功信息
        if(StringUtils.isBlank(errMsg)){
            String tip = String.format(ResManager.loadKDString("操作成功，共修改%s张单据。", "BatchUpdFieldHelper_2", "bd-master-business"), totalRecordsCount);
            view.getParentView().showSuccessNotification(tip);
            result.append(tip);
        } else {
            // 存在错误时弹出操作结果页面
            Map<String, Object> params = new HashMap<>(2);
            // Failures are total minus successes. Example: a total of 6 with 4 successes gives 2
            // failures.
            String title = String.format(ResManager.loadKDString("共%1$s张单据，修改成功%2$s张，失败%3$s张。", "BatchUpdFieldHelper_7", "bd-master-business"), totalRecordsCount, successRecordsCount, totalRecordsCount - successRecordsCount);
            params.put("title", title);// 已成功处理和操作错误标题
            params.put("errorMsg", errMsg);
            view.getParentView().showForm(FormShowParameterUtil.getOperResultForm(KEY_BOS_OPERATIONRESULT,
                params, null, ShowType.Modal));
            // The returned log text is the title, a colon, then the raw error lines.
            result.append(title).append(':').append(errMsg);
        }
        // The parent view's pending actions are sent because the notification or result form was
        // issued on the parent; only then is the dialog closed.
        view.sendFormAction(view.getParentView());
        view.close();
        return result.toString();
    }

    /**
     * 修改值F7列表过滤
     * @param f7Event
     * @param view
     */
    public static void updValF7Filter(BeforeF7SelectEvent f7Event, IFormView view) {
        //当前列表使用组织取缓存的createOrg
        IFormView parentView = view.getParentView();
        // The business org comes from the parent list's page cache. With no parent, no cache or a
        // blank value it stays 0, and that 0 is then passed to the tax-rate and assistant data
        // filters.
        IPageCache pageCache = parentView == null ? null : parentView.getService(IPageCache.class);
        Long bizOrg = 0L;
        String bizOrgStr = "";
        if(pageCache != null){
            bizOrgStr = pageCache.get("createOrg");
        }
        if(StringUtils.isNotBlank(bizOrgStr)){
            bizOrg = Long.valueOf(bizOrgStr);
        }

        //只能选择可用的数据
        QFilter filter = new QFilter("enable", "=", "1");
        // Every F7 list is limited to enabled rows (enable = 1) before any field-specific filter
        // is added.
        ListShowParameter param = (ListShowParameter) f7Event.getFormShowParameter();
        param.getListFilterParameter().getQFilters().add(filter);

        IDataEntityProperty dataEntityProperty = getSuperFormFieldProp(view);
        // With no property, only the enable filter applies.
        if (dataEntityProperty == null)
            return;
        if (dataEntityProperty instanceof OrgProp) {
            OrgProp orgProp = (OrgProp) dataEntityProperty;
            String orgFunc = orgProp.getOrgFunc();
            param.setCustomParam(KEY_ORG_FUNC_ID, orgFunc);
        }

        // Matched by property name. The property is then cast to BasedataProp, so a field named
        // taxrate must be a base data field.
        if (KEY_TAXRATE.equals(dataEntityProperty.getName())) {
            BasedataProp basedataProp = (BasedataProp) dataEntityProperty;
            String baseDataId = basedataProp.getBaseEntityId();
            log.info("[BatchUpdFieldHelper]set filter of taxrate：bizOrg is: "+bizOrgStr);
            QFilter taxRateFilter = BaseDataServiceHelper.getBaseDataFilter(baseDataId, bizOrg);
            param.getListFilterParameter().getQFilters().add(taxRateFilter);
        }
        // 销售员、采购员列表不显示业务伙伴
        if ("salerid".equals(dataEntityProperty.getName()) || "purchaserid".equals(dataEntityProperty.getName())) {
            // Passes a custom flag to the list for the salesperson and buyer fields, which the
            // existing comment says hides business partners.
            param.setCustomParam("isShowPartner", false);
        }

        if (dataEntityProperty instanceof AssistantProp) {
            AssistantProp assistantProp = (AssistantProp) dataEntityProperty;
            // The assistant type id is parsed as a long and used twice: to restrict the group and
            // to get the org-based assistant data filter.
            Long groupId = Long.parseLong(assistantProp.getAsstTypeId());
            QFilter groupFilter = new QFilter("group", "=", groupId);
            QFilter orgFilter = AssistantDataServiceHelper.getAssistantDataFilter(groupId, bizOrg);
            param.getListFilterParameter().getQFilters().add(groupFilter);
            param.getListFilterParameter().getQFilters().add(orgFilter);
        }
    }


    /**
     * 获取执行结果中的错误和校验信息
     * @param updResult
     * @return
     */
    private static String getOperateErrMsg(OperationResult updResult) {
        StringBuilder errMsgBuilder = new StringBuilder();
        List<IOperateInfo> allErrorOrValidateInfo = updResult.getAllErrorOrValidateInfo();
        // When the result carries no detailed error or validation info, its overall message is
        // used; otherwise each info message becomes one line.
        if(allErrorOrValidateInfo.isEmpty()){
            errMsgBuilder.append(updResult.getMessage()).append(LINE_BREAK);
        } else {
            for (IOperateInfo operInfo : allErrorOrValidateInfo) {
                errMsgBuilder.append(operInfo.getMessage()).append(LINE_BREAK);
            }
        }
        return errMsgBuilder.toString();
    }
}
