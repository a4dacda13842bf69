/*
 * Supports configuring operation controls on documents. It prepares modal forms for picking a
 * condition or fields, registers or removes the OpMasterManagement business-rule set for a
 * document, and turns field values and operation keys into plain values and names.
 * updateOpBizRuleSet reads a saved bd_billopcontrol record, removes the document's existing rule
 * set under that rule type, and saves a new one listing the operation keys from its entry rows, so
 * the registration mirrors the latest entries. deleteOpBizRuleSet removes the registration for
 * each given record, each in its own transaction.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.inf.MetaHelper;
import kd.bd.master.inf.SelectParams;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.OpBizRuleSetWriter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillopcontrolHelper {
   private static final Log log = LogFactory.getLog(BillopcontrolHelper.class);

   /**
    * Rule type under which every rule set here is registered and removed.
    */
   private static final String RULETYPE = "OpMasterManagement";

   public FormShowParameter getConditionParam(CloseCallBack cb, String entityNumber, Object conditionJson) {
      FormShowParameter showParameter = new FormShowParameter();
      showParameter.getCustomParams().put("formula", conditionJson);
      showParameter.getCustomParams().put("entitynumber", entityNumber);
      showParameter.setFormId("botp_condition");
      showParameter.setCloseCallBack(cb);
      showParameter.getOpenStyle().setShowType(ShowType.Modal);
      // Limits the condition form to header fields.
      showParameter.getCustomParams().put("onlyheadfield", String.valueOf(true));
      return showParameter;
   }

   public FormShowParameter getSelectParams(CloseCallBack cb, String entityNumber) {
      FormShowParameter showParameter = new FormShowParameter();
      MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
      MetaHelper metaHelper = new MetaHelper(null, entityType);
      // The tree covers the entity's fields, including its entries, and is handed to the selection
      // form as JSON.
      String colsJosnTree = metaHelper.buildTreeWithEntry2JSON(entityNumber);
      SelectParams params = new SelectParams();
      params.setJsonTree(colsJosnTree);

      showParameter.setFormId("bd_colstree_select");
      showParameter.getCustomParams().putAll(params.toMap());
      showParameter.setCloseCallBack(cb);
      showParameter.getOpenStyle().setShowType(ShowType.Modal);
      return showParameter;
   }

   /**
    * Returns the part after the last dot, e.g. "entry.material.number" gives "number"; a key
    * without a dot, a null key or an empty key is returned unchanged.
    */
   public String getLastKey(String key) {
      if (StringUtils.isEmpty(key)) {
         return key;
      }
      String[] splitKey = key.split("\\.");
      if (splitKey.length > 1) {
         return splitKey[splitKey.length - 1];
      }
      return key;
   }

   public void updateOpBizRuleSet(List<Object> successPkIds) {
      // Only the first id is used, and the list must not be empty or get(0) throws.
      Object pk = successPkIds.get(0);
      DynamicObject billopcontrol = BusinessDataServiceHelper.loadSingleFromCache("bd_billopcontrol",
            new QFilter[] {new QFilter("id", "=", pk)});
      if (billopcontrol != null) {
         String entityNumber = billopcontrol.getDynamicObject("object").getString("number");
         log.info("注册客商状态管控服务,单据标识:{},规则:{}", entityNumber, RULETYPE);
         // Deleting before saving replaces the whole set rather than merging with operation keys
         // from rows that were removed.
         OpBizRuleSetWriter.deleteOpBizRuleSet(entityNumber, RULETYPE);
         DynamicObjectCollection entryentity = billopcontrol.getDynamicObjectCollection("entryentity");

         List<String> opKeySet = new ArrayList<>(entryentity.size());

         for (DynamicObject entryRow : entryentity) {
            String opKey = entryRow.getString("billoperation");
            opKeySet.add(opKey);
         }

         log.info("注册操作,单据类型:{},操作:{},规则:{}", entityNumber, opKeySet, RULETYPE);
         OpBizRuleSetWriter.saveOpBizRuleSet(entityNumber, RULETYPE,
               new ArrayList<String>(opKeySet));
      }
   }

   public void deleteOpBizRuleSet(DynamicObject[] dyns) {
      for (DynamicObject dyn : dyns) {
         String entityNumber = dyn.getDynamicObject("object").getString("number");
         log.info("注册客商状态管控服务,单据标识:{},规则:{}", entityNumber, RULETYPE);
         // requiresNew runs each deletion in its own transaction, independent of any surrounding
         // one.
         TXHandle tx = TX.requiresNew();
         Throwable e = null;
         try {
            OpBizRuleSetWriter.deleteOpBizRuleSet(entityNumber, RULETYPE);
         } catch (Throwable e1) {
            e = e1;
            throw e1;
         } finally {
            if (tx != null) {
               // When the deletion failed, a failure from close is attached to the original
               // exception as suppressed instead of replacing it.
               if (e != null) {
                  try {
                     tx.close();
                  } catch (Throwable e1) {
                     e.addSuppressed(e1);
                  }
               } else
                  tx.close();
            }
         }
      }
   }

   /**
    * Builds a variable-to-value map for condition matching: referenced objects become their id as
    * a Long and multilingual text becomes its locale value; other values pass through, and null
    * stays null.
    */
   public Map<String, Object> buildMatchParam(DynamicObject dyn, Set<String> vars) {
      Map<String, Object> ctx = new HashMap<String, Object>(vars.size());
      for (String var : vars) {
         Object value = dyn.get(var);
         if (value instanceof DynamicObject) {
            DynamicObject dynaObj = (DynamicObject) value;
            value = getPkValue(dynaObj);
         } else if (value instanceof ILocaleString) {
            ILocaleString localValue = (ILocaleString) value;
            value = localValue.getLocaleValue();
         }

         ctx.put(var, value);
      }

      return ctx;
   }

   private Long getPkValue(DynamicObject obj) {
      if (obj == null) {
         // A missing object yields 0 rather than null.
         return 0L;
      }
      return obj.getLong("id");
   }

   /**
    * Scans the entity's operations for a matching key and returns its name in the given locale.
    * Returns an empty string when no operation matches, and null when the name has no entry for
    * that locale.
    */
   public String getOperateName(String entityName, String opKey, String localeId) {
      List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(entityName);
      for (Map<String, Object> o : ops) {
         String op = (String) o.get("key");
         if (op.equals(opKey)) {
            LinkedHashMap<?, ?> map = (LinkedHashMap<?, ?>) o.get("name");
            return (String) map.get(localeId);
         }
      }
      return "";
   }
}
