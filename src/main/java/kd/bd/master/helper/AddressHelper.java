/*
 * Manages the address grid (entry_address) on supplier and customer forms: opening a modal
 * bd_address form to add an address, deleting selected address rows, and reloading the grid from
 * stored bd_address records. addressOperate picks add or delete by operation key. Adding needs a
 * saved record, which checkEnable confirms before the owner id and createorg are passed to the
 * modal form. Deletion blocks rows that are customer delivery addresses, rows referenced by a
 * linkman's associated address and the billing address, runs the platform delete operation on
 * bd_address, and only then removes grid rows. queryAddressData clears and refills the grid, and
 * assignmentData copies each record's fields into one row.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.master.util.FormShowParameterUtil;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * @description: 基础资料地址处理类
 */
public class AddressHelper {

    /**
     * 打印日志
     */
    private static final Log log = LogFactory.getLog(AddressHelper.class);

    /**
     * 结果字段
     */
    public static final String RESULT = "result";

    /**
     * 新增地址按钮标识
     */
    private static final String ADD_ADDRESS = "add_address";

    /**
     * 删除地址按钮标识
     */
    private static final String DEL_ADDRESS = "del_address";

    /**
     * 地址字段下新建地址按钮标识
     */
    private static final String NEWENTRY_ADDR = "newentry_addr";

    /**
     * 地址字段下删除地址按钮标识
     */
    private static final String DELETEENTRY_ADDR = "deleteentry_addr";

    /**
     * 处理新增、删除地址操作
     */
    public static void addressOperate(String operationKey, IFormPlugin plugin, IDataModel model, IFormView view,
        String entityType) throws KDBizException {
        // The toolbar button keys and the address-field button keys lead to the same add or delete
        // logic; any other operation key does nothing.
        if (ADD_ADDRESS.equals(operationKey) || NEWENTRY_ADDR.equals(operationKey)) {
            AddressHelper.addAddressData(plugin, model, view, entityType);
        } else if (DEL_ADDRESS.equals(operationKey) || DELETEENTRY_ADDR.equals(operationKey)) {
            AddressHelper.deleteAddressData(model, view, entityType);
        }
    }

    /**
     * 地址信息新增
     */
    public static void addAddressData(IFormPlugin plugin, IDataModel model, IFormView view, String entityType) {
        // When the record is unsaved, checkEnable has already shown the tip, so this only stops
        // without opening the form.
        Map<String, Object> result = AddressHelper.checkEnable(model, view);
        if (!(Boolean)result.get(RESULT)) {
            return;
        }
        // The close callback name, supplieraddress or customeraddress, is what the plugin receives
        // when the modal closes, so its handler must use the same name; for any other entity type
        // no callback and no owner id are set.
        BaseShowParameter fsp = FormShowParameterUtil.getShowParamter("bd_address", true, ShowType.Modal);
        if ("bd_supplier".equals(entityType)) {
            fsp.setCloseCallBack(new CloseCallBack(plugin, "supplieraddress"));
            fsp.setCustomParam("supplierid", result.get("id"));
            fsp.setCustomParam("isSupplier", Boolean.TRUE);
            fsp.setCustomParam("isCustomer", Boolean.FALSE);
        } else if ("bd_customer".equals(entityType)) {
            fsp.setCloseCallBack(new CloseCallBack(plugin, "customeraddress"));
            fsp.setCustomParam("customerid", result.get("id"));
            fsp.setCustomParam("isSupplier", Boolean.FALSE);
            fsp.setCustomParam("isCustomer", Boolean.TRUE);
        }
        // createorg must be set on the model, because its primary key is read directly here.
        fsp.setCustomParam("createorg", ((DynamicObject)model.getValue("createorg")).getPkValue());
        view.showForm(fsp);
    }

    /**
     * 校验供应商/客户的是否保存，保存才可增加地址
     */
    public static Map<String, Object> checkEnable(IDataModel model, IFormView view) {
        // The map holds RESULT as a Boolean and, only for a saved record, "id" with its primary
        // key; the capacity of 2 matches these two keys.
        Map<String, Object> result = new HashMap<>(2);
        boolean flag = true;
        Object pk = model.getDataEntity().getPkValue();
        // A null or zero primary key means the record is not saved yet, and pk.toString() must
        // parse as a long; the tip is shown only for supplier or customer, and other entity types
        // just get false.
        if ((pk == null || Long.parseLong(pk.toString()) == 0)) {
            if ("bd_supplier".equals(model.getDataEntity().getDataEntityType().getName())) {
                view.showTipNotification(ResManager.loadKDString("新增地址信息前请先保存供应商信息。",
                    "AddressHelper_0", "bd-master-business"));
            } else if ("bd_customer".equals(model.getDataEntity().getDataEntityType().getName())) {
                view.showTipNotification(ResManager.loadKDString("新增地址信息前请先保存客户信息。", "AddressHelper_1",
                    "bd-master-business"));
            }
            flag = false;
        } else {
            result.put("id", pk);
        }
        result.put(RESULT, flag);
        return result;
    }

    /**
     * 删除地址信息
     */
    public static void deleteAddressData(IDataModel model, IFormView view, String entityType) throws KDBizException {
        // Selected indexes come from the grid's entry state and are used below to index the
        // model's address collection.
        EntryGrid grid = (EntryGrid)view.getControl("entry_address");
        int[] rows = grid.getEntryState().getSelectedRows();
        if (rows.length == 0) {
            view.showErrorNotification(
                ResManager.loadKDString("请选择需要删除的数据。", "AddressHelper_2", "bd-master-business"));
            return;
        }
        // 删除地址，需要校验地址是否在其它单据被引用，有引用不允许删除
        DynamicObject data =
            BusinessDataServiceHelper.loadSingleFromCache(model.getDataEntity().getPkValue(),
                entityType);
        DynamicObjectCollection address =
            (DynamicObjectCollection)model.getValue("entry_address");
        /** 联系人数据 */
        DynamicObjectCollection linkmanUis =
            (DynamicObjectCollection)model.getValue("entry_linkman");
        // Linkman rows on the form and those of the stored record go into one set, so an address
        // referenced by either counts as referenced.
        Set<DynamicObject> linkmandatas = new HashSet<>();
        linkmandatas.addAll(linkmanUis);
        String billaddressPk = null;
        // When nothing is loaded for this primary key, only the form's linkmen and the form's
        // billing address are checked.
        if (data != null) {
            linkmandatas.addAll(data.getDynamicObjectCollection("entry_linkman"));
            if (data.getDynamicObjectType().getProperty("billaddress") != null && data
                .getDynamicObject("billaddress") != null) {
                billaddressPk = data.getDynamicObject("billaddress").getString("id");
            }
        }
        // The form's billaddress, when that property exists and is set, replaces the stored one,
        // so the value being edited decides the check.
        if (model.getDataEntity().getDynamicObjectType().getProperty("billaddress") != null && (
            DynamicObject)model.getValue("billaddress") != null) {
            billaddressPk = ((DynamicObject)model.getValue("billaddress")).getString("id");
        }
        // An empty grid ends deletion here, after the stored data and linkmen have already been
        // loaded.
        if (address == null || address.size() <= 0) {
            return;
        }
        List<Long> ids = new ArrayList<>(rows.length);
        StringBuilder idsql = new StringBuilder();
        // Shortcut when there are no linkmen and no billing address: only the customer
        // delivery-address rule can block a row, and every other selected row is queued by its
        // addid.
        if ((linkmandatas == null || linkmandatas.size() == 0) && billaddressPk == null) {
            StringBuilder errorinfo = new StringBuilder();
            Set<Integer> lastrows = new HashSet<>(rows.length);
            for (int i = 0; i < rows.length; i++) {
                if ("bd_customer".equals(entityType) && address.get(rows[i]).getBoolean(
                    "isdeliveryaddress")) {
                    errorinfo.append(address.get(rows[i]).getString("addnumber"));
                    errorinfo.append(": ");
                    errorinfo.append(ResManager
                        .loadKDString(
                            "数据来源是全渠道云，根据全渠道云-渠道客户中心-渠道信息-渠道收货地址路径找到对应渠道收货地址基础资料删除",
                            "AddressHelper_5", "bd-master-business"));
                    errorinfo.append("\r\n");
                } else {
                    lastrows.add(rows[i]);
                    ids.add(address.get(rows[i]).getLong("addid"));
                    // The comma is left out after the last selected row, so rows [0, 2] with
                    // addids 11 and 33 give "11,33".
                    if (i == rows.length - 1) {
                        idsql.append(address.get(rows[i]).get("addid"));
                    } else {
                        idsql.append(address.get(rows[i]).get("addid")).append(',');
                    }
                }
            }
            // The bd_address delete runs before the grid rows are removed; if it fails,
            // excuteDeleteOp throws and the grid keeps all its rows.
            excuteDeleteOp(model, address, ids, idsql);
            // The remaining indexes come from a HashSet, so the order of the array passed to
            // deleteEntryRows is not fixed.
            model.deleteEntryRows("entry_address",
                lastrows.stream().mapToInt(i -> i).toArray());
            if (errorinfo.toString().length() > 0) {
                view.showErrorNotification(errorinfo.toString());
            }
            return;
        }
        StringBuilder errorinfo = new StringBuilder();
        Set<Integer> lastrows = new HashSet<>(rows.length);
        List<DynamicObject> repeatDatas = null;
        if (linkmandatas != null && linkmandatas.size() > 0) {
            // repeatDatas holds every address row in the grid, not only the selected ones, whose
            // addid matches some linkman's associated address; find scans the linkmen once for
            // each address row.
            repeatDatas = address.stream()
                .filter(obj -> find(obj.getString("addid"), new ArrayList<>(linkmandatas)) > -1)
                .collect(Collectors.toList());
        }

        // Each selected row is checked in this order: customer delivery address, linkman
        // reference, billing address; the first match gives its message and any row matching none
        // is queued for deletion.
        List<Integer> deleteRows = Arrays.stream(rows).boxed().collect(Collectors.toList());
        boolean flag = false;
        for (int row : deleteRows) {
            if ("bd_customer".equals(entityType) && address.get(row)
                .getBoolean("isdeliveryaddress")) {
                errorinfo.append(address.get(row).getString("addnumber"));
                errorinfo.append(':');
                errorinfo.append(ResManager
                    .loadKDString(
                        "数据来源是全渠道云，根据全渠道云-渠道客户中心-渠道信息-渠道收货地址路径找到对应渠道收货地址基础资料删除",
                        "AddressHelper_5", "bd-master-business"));
                errorinfo.append("\r\n");
                // flag records that a delivery-address message was added, which changes how the
                // text is cut below.
                flag = true;
                continue;

            } else if (repeatDatas != null && repeatDatas.size() > 0 && address.get(row) != null && repeatDatas
                .contains(address.get(row))) {
                errorinfo.append(address.get(row).getString("addnumber"));
                errorinfo.append(':');
                errorinfo.append(ResManager
                    .loadKDString(
                        "数据存在引用不能删除：“联系人页签”字段“关联地址”引用了此基础资料;",
                        "AddressHelper_3", "bd-master-business"));
                errorinfo.append("\r\n");
            } else if (billaddressPk != null && billaddressPk.equals(
                address.get(row).getString("addid"))) {
                errorinfo.append(address.get(row).getString("addnumber"));
                errorinfo.append(':');
                errorinfo.append(ResManager
                    .loadKDString(
                        "数据存在引用不能删除：“发票信息页签”字段“开票地址”引用了此基础资料;",
                        "AddressHelper_4", "bd-master-business"));
                errorinfo.append("\r\n");
            } else {
                // Only rows that passed every check reach here, and their addids become the ids
                // given to the delete operation.
                ids.add(address.get(row).getLong("addid"));
                if (row == rows.length - 1) {
                    idsql.append(address.get(row).get("addid"));
                } else {
                    idsql.append(address.get(row).get("addid"))
                        .append(',');
                }
                lastrows.add(row);
            }
        }
        if (errorinfo.toString().length() > 0) {
            // With a delivery-address message the text is shown whole; otherwise its last
            // character, the trailing "\n" of "\r\n", is cut off before display.
            if (flag) {
                view.showErrorNotification(errorinfo.toString());
            } else {
                view.showErrorNotification(
                    errorinfo.toString().substring(0, errorinfo.toString().length() - 1));
            }
        }
        // Here the delete operation runs only when at least one row passed, and any block messages
        // are shown before it runs.
        int[] arr = lastrows.stream().mapToInt(i -> i).toArray();
        if (arr.length > 0) {
            excuteDeleteOp(model, address, ids, idsql);
            model.deleteEntryRows("entry_address", arr);
        }
    }

    /**
     * Returns the index of the first linkman whose associated address id equals addressId as a
     * string, or -1 when none does; linkmen with no associated address are skipped.
     */
    private static int find(String addressId, List<DynamicObject> linkman) {
        int res = -1;
        for (int i = 0; i < linkman.size(); i++) {
            DynamicObject associatedaddress = linkman.get(i).getDynamicObject("associatedaddress");
            if (associatedaddress != null && associatedaddress.getString("id").equals(addressId)) {
                res = i;
                break;
            }
        }
        return res;
    }

    private static void excuteDeleteOp(IDataModel model, DynamicObjectCollection address,
        List<Long> ids,
        StringBuilder idsql) throws KDBizException {
        // Deletes the queued bd_address records by primary key through the platform's delete
        // operation with default options.
        OperationResult result =
            OperationServiceHelper.executeOperate("delete", "bd_address",
                ids.toArray(new Long[ids.size()]), OperateOption.create());
        // On failure all error and validation messages are joined with ';', logged, and thrown as
        // one KDBizException when the loop reaches the last message; a failed result with no
        // messages returns without throwing.
        if (!result.isSuccess()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.getAllErrorOrValidateInfo().size(); i++) {
                if (i == result.getAllErrorOrValidateInfo().size() - 1) {
                    sb.append(result.getAllErrorOrValidateInfo().get(i).getMessage());
                    log.error(sb.toString());
                    throw new KDBizException(sb.toString());
                } else {
                    sb.append(result.getAllErrorOrValidateInfo().get(i).getMessage());
                    sb.append(';');
                }
            }
        }
    }

    /**
     * 查询地址信息，新增地址数据后查询地址信息
     */
    public static void queryAddressData(IDataModel model, String type) {
        // 根据供应商/客户查询地址信息
        DynamicObject data = model.getDataEntity();
        // The primary key is cast to Long; a value of 0, an unsaved record, skips the reload,
        // leaving the grid and the changed flag as they were.
        Long pk = (Long)data.getPkValue();
        if (pk != 0) {
            // For a type other than supplier or customer, qfs stays null and is passed to the load
            // as is.
            QFilter[] qfs = null;
            if ("bd_supplier".equals(type)) {
                qfs = new QFilter[] {new QFilter("supplierid", "=", String.valueOf(pk))};
            } else if ("bd_customer".equals(type)) {
                qfs = new QFilter[] {new QFilter("customerid", "=", String.valueOf(pk))};
            }
            // Records are keyed by their primary key, which becomes the row's addid and owner link
            // field below.
            Map<Object, DynamicObject> address =
                BusinessDataServiceHelper.loadFromCache("bd_address", qfs);
            // 先删除地址信息
            model.deleteEntryData("entry_address");
            int i = 0;
            if (address != null && address.size() > 0) {
                // Rows are created in one batch and then filled in the map's iteration order, with
                // i as the row index.
                model.batchCreateNewEntryRow("entry_address", address.size());
                for (Map.Entry<Object, DynamicObject> entry : address.entrySet()) {
                    assignmentData(model, type, i, entry);
                    i++;
                }
            }
            // Clearing the changed flag keeps this reload from marking the form as modified.
            model.setDataChanged(false);
        }
    }

    /**
     * 给地址信息字段赋值
     */
    private static void assignmentData(IDataModel model, String type, int i,
        Map.Entry<Object, DynamicObject> entry) {
        //编号
        model.setValue("addnumber", entry.getValue().get("number"), i);
        //名称
        model.setValue("addname", entry.getValue().getLocaleString("name").getLocaleValue(), i);
        //联系人
        model.setValue("addlinkman", entry.getValue().get("linkman"), i);
        //联系方式
        model.setValue("addphone", entry.getValue().getLocaleString("phone").getLocaleValue(), i);
        //邮箱
        model.setValue("addemail", entry.getValue().get("addemail"), i);
        //时区
        model.setValue("addtimezone",
            entry.getValue().get("timezone") == null ? entry.getValue().get("timezone")
                : ((DynamicObject)entry.getValue().get("timezone")).get("name"), i);
        //地址
        model.setValue("addid", entry.getKey(), i);
        // addid, set just above to the bd_address key, is what deleteAddressData reads to match
        // linkman references, to compare with the billing address and to build the ids to delete.
        model.setValue("addinvalid", entry.getValue().get("invalid"), i);
        //默认
        model.setValue("default", entry.getValue().get("default"), i);
        //地址状态
        model.setValue("addstatus", entry.getValue().get("enable"), i);
        //邮政编码
        model.setValue("addpostalcode", entry.getValue().get("zipcode"), i);
        // The administrative division's fullname and city number are read from bd_admindivision by
        // primary key, loading only those two fields.
        DynamicObject admindivision = entry.getValue().getDynamicObject("admindivisiondata");
        if (admindivision != null) {
            DynamicObject admindivisionData = BusinessDataServiceHelper
                .loadSingleFromCache(admindivision.getPkValue(), "bd_admindivision",
                    "fullname,citynumber");
            //行政区划
            model.setValue("addadmindivision", admindivisionData.getString("fullname"), i);
            //电话区号
            model.setValue("addphonecode", admindivisionData.getString("citynumber"), i);
        }
        //业务关联供应商/客户
        if ("bd_supplier".equals(type)) {
            // For a supplier, the owner link field gets the address key and the purpose name is
            // copied only when a purpose is set.
            model.setValue("supplieraddress", entry.getKey(), i);
            DynamicObject supplieraddrsspurpose = entry.getValue().getDynamicObject("supplieraddrsspurpose");
            if (supplieraddrsspurpose != null) {
                // 用途字段
                model.setValue("addsupplieraddrsspurpose", supplieraddrsspurpose.getString("name"), i);
            }
        } else if ("bd_customer".equals(type)) {
            // For a customer, the owner link field gets the address key, and the purpose, trade
            // term and customs fields follow.
            model.setValue("customeraddress", entry.getKey(), i);
            DynamicObject customeraddrsspurpose = entry.getValue().getDynamicObject("customeraddrsspurpose");
            if (customeraddrsspurpose != null) {
                // 用途字段
                model.setValue("addcustomeraddrsspurpose", customeraddrsspurpose.getString("name"), i);
            }
            // 贸易条款
            DynamicObject tradeterms = entry.getValue().getDynamicObject("hihn_tradeterms");
            // Only the trade term's name is shown in the grid, and only when a term is set;
            // isdeliveryaddress, copied next, is the flag deleteAddressData uses to block removal.
            if (tradeterms != null) {
                model.setValue("hihn_tradeterms", tradeterms.getString("name"), i);
            }
            // 清关商
            model.setValue("hihn_clearanceco", entry.getValue().get("hihn_clearanceco"), i);
            // 货代
            model.setValue("hihn_forwarderco", entry.getValue().get("hihn_forwarderco"), i);
            // 业务类型： 收货地址标识
            model.setValue("isdeliveryaddress", entry.getValue().get("isdeliveryaddress"), i);
        }
        // 详细地址
        model.setValue("addfulladdress", entry.getValue().getLocaleString("detailaddress").getLocaleValue(), i);
    }
}
