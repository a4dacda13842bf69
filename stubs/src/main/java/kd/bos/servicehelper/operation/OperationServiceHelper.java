// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.operation.OperationServiceHelper.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.StandInStore;

/**
 * "save": every object gets its ids; an object with an empty must-input field (metadata "mustInput")
 * is refused with a ValidationErrorInfo, the others are stored. "delete": removes the stored objects.
 * Never throws: failures are error infos of the result.
 */
public class OperationServiceHelper {

    public static kd.bos.entity.operate.result.OperationResult executeOperate(String operationKey, String entityName,
            DynamicObject[] dataEntities, OperateOption option) {
        kd.bos.entity.operate.result.OperationResult result = new kd.bos.entity.operate.result.OperationResult();
        try {
            if ("save".equals(operationKey)) {
                save(entityName, dataEntities, result);
            } else if ("delete".equals(operationKey)) {
                List<Object> pks = new ArrayList<>();
                for (DynamicObject obj : dataEntities) {
                    pks.add(obj.getPkValue());
                }
                delete(entityName, pks.toArray(), result);
            } else {
                unsupported(operationKey, result);
            }
        } catch (RuntimeException e) {
            result.addErrorInfo(error(null, 0, e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        return result;
    }

    public static kd.bos.entity.operate.result.OperationResult executeOperate(String operationKey, String entityName,
            Object[] pks, OperateOption option) {
        if (pks instanceof DynamicObject[]) {
            return executeOperate(operationKey, entityName, (DynamicObject[]) pks, option);
        }
        kd.bos.entity.operate.result.OperationResult result = new kd.bos.entity.operate.result.OperationResult();
        try {
            if ("delete".equals(operationKey)) {
                delete(entityName, pks, result);
            } else if ("save".equals(operationKey)) {
                List<DynamicObject> objs = new ArrayList<>();
                for (Object pk : pks) {
                    DynamicObject obj = StandInStore.get(entityName, pk);
                    if (obj != null) {
                        objs.add(obj);
                    }
                }
                save(entityName, objs.toArray(new DynamicObject[0]), result);
            } else {
                unsupported(operationKey, result);
            }
        } catch (RuntimeException e) {
            result.addErrorInfo(error(null, 0, e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        return result;
    }

    private static void save(String entityName, DynamicObject[] objs, kd.bos.entity.operate.result.OperationResult result) {
        if (objs == null) {
            return;
        }
        for (DynamicObject obj : objs) {
            StandInStore.assignIds(obj);
        }
        for (int i = 0; i < objs.length; i++) {
            DynamicObject obj = objs[i];
            Object pk = obj.getPkValue();
            result.getBillNos().put(pk, obj.containsProperty("number") ? obj.getString("number") : null);
            List<String> missing = new ArrayList<>();
            missingFields(obj, missing);
            if (missing.isEmpty()) {
                StandInStore.put(obj);
                result.getSuccessPkIds().add(pk);
            } else {
                for (String caption : missing) {
                    result.addErrorInfo(error(pk, i, String.format("请填写“%s”。", caption)));
                }
            }
        }
    }

    private static void missingFields(DynamicObject obj, List<String> missing) {
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                if (rows != null) {
                    for (DynamicObject row : rows) {
                        missingFields(row, missing);
                    }
                }
            } else if (p instanceof DynamicProperty && ((DynamicProperty) p).isMustInput()
                    && isEmpty(obj, p.getName())) {
                String caption = p.getDisplayName() == null ? p.getName() : p.getDisplayName().toString();
                if (!missing.contains(caption)) {
                    missing.add(caption);
                }
            }
        }
    }

    private static boolean isEmpty(DynamicObject obj, String name) {
        Object v = obj.get(name);
        if (v instanceof ILocaleString) {
            v = ((ILocaleString) v).getLocaleValue();
        }
        if (v == null) {
            Object id = obj.getDynamicObjectType().getProperty(name) instanceof kd.bos.entity.property.BasedataProp
                    ? obj.get(name + "_id") : null;
            return id == null || "0".equals(id.toString());
        }
        if (v instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) v).isEmpty();
        }
        return v.toString().trim().isEmpty();
    }

    private static void delete(String entityName, Object[] pks, kd.bos.entity.operate.result.OperationResult result) {
        if (pks == null) {
            return;
        }
        for (int i = 0; i < pks.length; i++) {
            Object pk = pks[i];
            DynamicObject stored = StandInStore.get(entityName, pk);
            if (stored == null) {
                result.addErrorInfo(error(pk, i, "数据不存在，可能已被删除。"));
                continue;
            }
            result.getBillNos().put(stored.getPkValue(),
                    stored.containsProperty("number") ? stored.getString("number") : null);
            StandInStore.remove(entityName, pk);
            result.getSuccessPkIds().add(stored.getPkValue());
        }
    }

    private static void unsupported(String operationKey, kd.bos.entity.operate.result.OperationResult result) {
        result.addErrorInfo(error(null, 0, "Operation " + operationKey + " is not supported by the stand-in."));
    }

    private static ValidationErrorInfo error(Object pk, int index, String message) {
        return new ValidationErrorInfo("", pk, index, 0, "", "", message, ErrorLevel.Error);
    }
}
