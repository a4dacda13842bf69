/*
 * Fills and checks enterprise fields on a form using a business-rules service reached through
 * DispatchServiceHelper under "scm"/"pbd". input first hides the mismatch tips and stops when the
 * name is blank, no org is chosen or the name is unchanged. Otherwise it calls the service's
 * "input" method and passes a returned DynamicObject to update, which writes header fields and
 * replaces entry rows between beginInit and endInit, then refreshes the touched keys. checkIsvData
 * instead fetches reference data through check and shows a hover tip on each field whose stored
 * value differs. Both public methods catch every exception and only log a fixed message.
 */
package kd.bd.master.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Vector;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang.StringUtils;

public class FillDataHelper {

    private static final Log log = LogFactory.getLog(FillDataHelper.class);

    /**
     * Keys of the tip controls that setTips shows and that both public methods hide first;
     * "fail_admindivision" is hidden as well but has no constant and is never shown here.
     */
    public static final String FAIL_SOCIETYCREDITCODE = "fail_societycreditcode";

    public static final String FAIL_REGISTER_NO = "fail_register_no";

    public static final String FAIL_ARTIFICIALPERSON = "fail_artificialperson";

    public static final String FAIL_BUSINESSSCOPE = "fail_businessscope";

    public static final String FAIL_ESTABLISHDATE = "fail_establishdate";

    public static final String FAIL_BIZPARTNER_ADDRESS = "fail_bizpartner_address";

    public static final String FAIL_REGCAPITAL = "fail_regcapital";

    /**
     * propertyName is the field that just changed and oldValue its previous value; when
     * propertyName is "name" and oldValue is set, oldValue must be a
     * LocaleDynamicObjectCollection, otherwise the cast throws and the catch ends the call with a
     * log entry.
     */
    public static void input(IFormView view, IDataModel model, String propertyName, Object oldValue) {
        try {
            //隐藏提示
            view.setVisible(Boolean.FALSE, FAIL_SOCIETYCREDITCODE, FAIL_REGISTER_NO, FAIL_ARTIFICIALPERSON, FAIL_BUSINESSSCOPE,
                FAIL_ESTABLISHDATE, "fail_admindivision", FAIL_BIZPARTNER_ADDRESS, FAIL_REGCAPITAL);
            // The current request language picks which localized item of the old name is compared
            // below.
            String localeId = RequestContext.get().getLang().name();
            DynamicObject dataEntity = model.getDataEntity();
            //判定名称是否填写
            ILocaleString newNameValue = dataEntity.getLocaleString("name");
            // If the entity has no name LocaleString at all, newStr stays empty and the call
            // continues; only a present but empty localized value returns early.
            String newStr = "";
            if (Objects.nonNull(newNameValue)) {
                newStr = newNameValue.getLocaleValue();
                if (StringUtils.isEmpty(newStr)) {
                    return;
                }
            }
            //判定组织是否选择
            DynamicObject org = dataEntity.getDynamicObject("org");
            if (org == null) {
                return;
            }
            //判定本次名称是否有改动
            if (propertyName.equals("name") && Objects.nonNull(oldValue)) {
                LocaleDynamicObjectCollection oldValueLocal = (LocaleDynamicObjectCollection)oldValue;
                //旧的value
                DynamicObject oldLocaleItem = oldValueLocal.getOrCreateItemByLocaleId(localeId);
                if (oldLocaleItem != null) {
                    String oldStr = oldLocaleItem.getString("name");
                    if (newStr.equals(oldStr)) {
                        return;
                    }
                }
            }

            // The cast requires the org primary key to be a Long.
            Long orgId = (Long)org.getPkValue();
            //单据标识
            String billId = model.getDataEntityType().getName();

            //调用填充类接口
            Object result = DispatchServiceHelper.invokeBizService("scm", "pbd", "IBusinessRulesService", "input",
                new Object[] {orgId, billId, "input", dataEntity});
            Map<String, Object> map = (Map)result;
            Object success = map.get("success");
            Object message = map.get("message");
            log.info("调用填充类接口入参：name={},返回,success={},message={}", new Object[] {newStr, success, message});
            // success must equal Boolean true; a missing key or a string such as "true" both stop
            // here without changing the form.
            if (success == null || !success.equals(true)) {
                return;
            }

            Object dataObj = map.get("data");
            // The instanceof test also rejects a null or missing "data" entry.
            if (!(dataObj instanceof DynamicObject)) {
                return;
            }
            DynamicObject data = (DynamicObject)dataObj;
            // The changed property is passed on so update does not overwrite the value the user
            // just entered.
            update(view, model, propertyName, data);
        } catch (Exception e) {
            log.error("调用填充类接口返回异常");
        }
    }

    /**
     * Header properties other than the edited one and "multilanguagetext" are set only when the
     * returned value is non-null and, for strings, non-empty, so blank results never clear
     * existing data; each entry entity carried in the result with at least one row replaces the
     * form's rows, and only the keys written here are refreshed.
     */
    private static void update(IFormView view, IDataModel model, String propertyName, DynamicObject data) {
        //成功返回，刷新数据
        List<String> propNames = new ArrayList<>(8);
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        //开始初始化
        model.beginInit();
        for (IDataEntityProperty iDataEntityProperty : properties) {
            String propName = iDataEntityProperty.getName();
            if (propName.equals(propertyName) || "multilanguagetext".equals(propName)) {
                continue;
            }
            Object value = data.get(propName);
            if (value != null) {
                if (value instanceof String) {
                    if (StringUtils.isNotEmpty((String)value)) {
                        model.setValue(propName, value);
                        propNames.add(propName);
                    }
                } else {
                    model.setValue(propName, value);
                    propNames.add(propName);
                }
            }
        }
        Map<String, EntityType> allEntities = model.getDataEntityType().getAllEntities();
        for (Map.Entry<String, EntityType> entry : allEntities.entrySet()) {
            String key = entry.getKey();
            // Entry entities that the returned object does not contain keep their current rows.
            if (!data.containsProperty(key)) {
                continue;
            }
            DynamicObjectCollection dyc = data.getDynamicObjectCollection(key);
            // A null or empty returned entry also leaves the existing rows untouched.
            if (!CollectionUtils.isNotEmpty(dyc)) {
                continue;
            }

            // Rows are written by index in returned order, copying every property of each row's
            // own type; e.g. two returned rows become rows 0 and 1.
            TableValueSetter vs = new TableValueSetter(new String[0]);
            int rowIndex = 0;
            for (DynamicObject dy : dyc) {
                DataEntityPropertyCollection entryProperties = dy.getDataEntityType().getProperties();
                for (IDataEntityProperty iDataEntityProperty : entryProperties) {
                    String propName = iDataEntityProperty.getName();
                    vs.set(propName, dy.get(propName), rowIndex);
                }
                rowIndex++;
            }
            //清空单据体
            AbstractFormDataModel abstractFormModel = (AbstractFormDataModel)model;
            // Existing rows are deleted first so the returned rows replace them instead of being
            // appended.
            abstractFormModel.deleteEntryData(key);
            //设置单据体
            abstractFormModel.batchCreateNewEntryRow(key, vs);
            propNames.add(key);
        }

        //结束初始化
        model.endInit();
        for (String key : propNames) {
            view.updateView(key);
        }
    }

    /**
     * Returns null when no org is set, when success is not Boolean true or when "data" is absent;
     * otherwise "data" is cast to a map keyed by field name, which checkIsvData reads.
     */
    private static Map<String, Object> check(DynamicObject dataEntity) {
        DynamicObject org = dataEntity.getDynamicObject("org");
        if (org == null) {
            return null;
        }
        Long orgId = (Long)org.getPkValue();
        //单据标识
        String billId = dataEntity.getDataEntityType().getName();
        // The service takes a list of entity keys, so the single entity type name is wrapped in a
        // one-element list.
        List<String> entityKeys = Collections.singletonList(billId);
        //调用查询接口入参：单据标识
        Object result = DispatchServiceHelper.invokeBizService("scm", "pbd", "IBusinessRulesService",
            "loadBusinessInfos", new Object[] {orgId, entityKeys, "input", dataEntity});
        Map<String, Object> data = (Map)result;
        log.info("调用查询接口返回,data={}", data);
        Object success = data.get("success");
        if (success == null || !success.equals(true)) {
            return null;
        }
        Object dataObj = data.get("data");
        if (dataObj == null) {
            return null;
        }
        return (Map<String, Object>)dataObj;
    }

    /**
     * 校验企业信息与大数据返回信息是否一致
     * @return true:校验通过 false:校验不通过
     */
    public static boolean checkIsvData(IFormView view, IDataModel model) {
        // Returns true when nothing could be checked (unsaved record, no org, failed or empty
        // reply) or when no field differs; returns false when at least one tip was shown or an
        // exception occurred.
        try {
            DynamicObject dataEntity = model.getDataEntity();
            //隐藏提示
            view.setVisible(Boolean.FALSE, FAIL_SOCIETYCREDITCODE, FAIL_REGISTER_NO, FAIL_ARTIFICIALPERSON, FAIL_BUSINESSSCOPE,
                FAIL_ESTABLISHDATE, "fail_admindivision", FAIL_BIZPARTNER_ADDRESS, FAIL_REGCAPITAL);

            //新增状态不校验
            if (dataEntity.getPkValue() == null || (Long)dataEntity.getPkValue() == 0) {
                return true;
            }

            Map<String, Object> backData = check(dataEntity);
            if (backData == null) {
                return true;
            }

            // Counts mismatches; each tip shown adds one, and any count above zero leads to false.
            int i = 0;
            //校验统一社会信用代码
            String societyCreditCodeUrl = (String)backData.get("societycreditcode");
            String societyCreditCode = dataEntity.getString("societycreditcode");
            // Only a non-empty reference value is compared, so a blank reference never flags; the
            // match is exact and case-sensitive, e.g. reference "91A" against stored "91a" shows a
            // tip.
            if (StringUtils.isNotEmpty(societyCreditCodeUrl) && !societyCreditCodeUrl.equals(societyCreditCode)) {
                setTips(view, FAIL_SOCIETYCREDITCODE, societyCreditCodeUrl);
                i++;
            }
            //校验纳税登记号
            String txRegisterNoUrl = (String)backData.get("tx_register_no");
            String txRegisterNo = dataEntity.getString("tx_register_no");
            if (StringUtils.isNotEmpty(txRegisterNoUrl) && !txRegisterNoUrl.equals(txRegisterNo)) {
                setTips(view, FAIL_REGISTER_NO, txRegisterNoUrl);
                i++;
            }
            //校验法定代表人
            String artificialPersonUrl = (String)backData.get("artificialperson");
            String artificialPerson = dataEntity.getString("artificialperson");
            if (StringUtils.isNotEmpty(artificialPersonUrl) && !artificialPersonUrl.equals(artificialPerson)) {
                setTips(view, FAIL_ARTIFICIALPERSON, artificialPersonUrl);
                i++;
            }
            //校验经营范围
            String businessScopeUrl = (String)backData.get("businessscope");
            String businessScope = dataEntity.getString("businessscope");
            if (StringUtils.isNotEmpty(businessScopeUrl) && !businessScopeUrl.equals(businessScope)) {
                setTips(view, FAIL_BUSINESSSCOPE, businessScopeUrl);
                i++;
            }
            //校验成立日期
            Date establishDateUrl = (Date)backData.get("establishdate");
            Date establishDate = dataEntity.getDate("establishdate");
            // An empty stored date becomes the current instant, so it is flagged unless it equals
            // the reference exactly; compareTo includes the time of day, so the same day at
            // another time also flags, while the tip shows only yyyy-MM-dd.
            establishDate = establishDate == null ? new Date() : establishDate;
            if (establishDateUrl != null && establishDate.compareTo(establishDateUrl) != 0) {
                String formatDate = new SimpleDateFormat("yyyy-MM-dd").format(establishDateUrl);
                setTips(view, FAIL_ESTABLISHDATE, formatDate);
                i++;
            }
            //校验注册地址
            String bizPartnerAddressUrl = (String)backData.get("bizpartner_address");
            String bizPartnerAddress = dataEntity.getString("bizpartner_address");
            if (StringUtils.isNotEmpty(bizPartnerAddressUrl) && !bizPartnerAddressUrl.equals(bizPartnerAddress)) {
                setTips(view, FAIL_BIZPARTNER_ADDRESS, bizPartnerAddressUrl);
                i++;
            }
            //校验注册资本
            String regCapitalUrl = (String)backData.get("regcapital");
            String regCapital = dataEntity.getString("regcapital");
            if (StringUtils.isNotEmpty(regCapitalUrl) && !regCapitalUrl.equals(regCapital)) {
                setTips(view, FAIL_REGCAPITAL, regCapitalUrl);
                i++;
            }
            if (i == 0) {
                return true;
            }
        } catch (Exception e) {
            log.error("征信根据名称检查企业信息调用检查接口返回异常");
        }
        return false;
    }

    /**
     * Shows the control before looking it up, so a missing control is still made visible and only
     * a warning is logged; an existing control must be a Vector and receives a text tip without
     * icon, shown on hover, whose message is loaded under "FillDataHelper_0" with tip substituted
     * for {0}.
     */
    private static void setTips(IFormView view, String name, String tip) {
        view.setVisible(Boolean.TRUE, name);
        Vector vector = (Vector)view.getControl(name);
        if (vector == null) {
            log.warn("setTips:标识 {} 不存在", name);
            return;
        }
        Tips tips = new Tips();
        LocaleString local = new LocaleString();
        local.setLocaleValue(ResManager.loadKDString("所填信息与大数据验证不相符，大数据信息为：{0}。", "FillDataHelper_0", "bd-master-business", new Object[] {tip}));
        tips.setContent(local);
        tips.setType("text");
        tips.setShowIcon(false);
        tips.setTriggerType("hover");
        vector.addTips(tips);
    }

}
