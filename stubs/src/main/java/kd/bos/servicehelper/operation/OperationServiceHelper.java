// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.operation.OperationServiceHelper.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.StandInStore;

/**
 * "save" of objects: every object gets its ids, then all are stored. "delete" (of objects or pks): removes
 * the stored objects. Never throws: failures are error infos of the result.
 */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityName,
            DynamicObject[] dataEntities, OperateOption option) {
        // This stub handles only save and delete; any other operation key ends in an error result
        // with nothing done. The platform instead runs whatever operation is configured for the
        // entity, such as submit or audit.
        if (!"save".equals(operationKey)) {
            Object[] pks = new Object[dataEntities.length];
            for (int i = 0; i < pks.length; i++) {
                pks[i] = dataEntities[i].getPkValue();
            }
            return executeOperate(operationKey, entityName, pks, option);
        }
        OperationResult result = new OperationResult();
        try {
            for (DynamicObject obj : dataEntities) {
                StandInStore.assignIds(obj);
            }
            for (DynamicObject obj : dataEntities) {
                Object pk = obj.getPkValue();
                result.getBillNos().put(pk, number(obj));
                StandInStore.put(obj);
                result.getSuccessPkIds().add(pk);
            }
        } catch (RuntimeException e) {
            result.addErrorInfo(error(null, 0, e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityName, Object[] pks,
            OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"delete".equals(operationKey)) {
            result.addErrorInfo(error(null, 0, "Operation " + operationKey + " is not supported by the stand-in."));
            return result;
        }
        for (int i = 0; i < pks.length; i++) {
            DynamicObject stored = StandInStore.get(entityName, pks[i]);
            if (stored == null) {
                result.addErrorInfo(error(pks[i], i, "数据不存在，可能已被删除。"));
                continue;
            }
            result.getBillNos().put(stored.getPkValue(), number(stored));
            StandInStore.remove(entityName, pks[i]);
            result.getSuccessPkIds().add(stored.getPkValue());
        }
        return result;
    }

    private static String number(DynamicObject obj) {
        return obj.containsProperty("number") ? obj.getString("number") : null;
    }

    private static ValidationErrorInfo error(Object pk, int index, String message) {
        return new ValidationErrorInfo("", pk, index, 0, "", "", message, ErrorLevel.Error);
    }
}
