// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.basedata.BaseDataRefrenceHelper.
package kd.bos.servicehelper.basedata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.basedataref.RefenceKey;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.StandInStore;

/**
 * Scans the store for objects whose basedata or multi-basedata fields hold the ids. The result (only for
 * referenced ids, keyed as given) names the first referencing entity, the table (entity/entry alias, or
 * the multi-basedata field's alias) and the column (the field's alias, or "fbasedataid").
 * A record referring to itself does not count.
 */
public class BaseDataRefrenceHelper {

    /**
     * The ignoreRefFields argument is never read in this stub, so no referencing field is skipped;
     * the platform leaves the fields it lists out of the check.
     */
    public static Map<Object, BaseDataCheckRefrenceResult> checkRefrenced(String entityName, Object[] pks,
            List<String> ignoreRefEntityIds, List<String> checkRefEntityIds, List<String> ignoreRefFields) {
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        if (pks == null || pks.length == 0) {
            return result;
        }
        Map<Object, Object> wanted = new LinkedHashMap<>();
        for (Object pk : pks) {
            wanted.put(StandInStore.normalizePk(pk), pk);
        }
        for (String refEntity : StandInStore.entityNames()) {
            if (ignoreRefEntityIds != null && ignoreRefEntityIds.contains(refEntity)) {
                continue;
            }
            if (checkRefEntityIds != null && !checkRefEntityIds.isEmpty() && !checkRefEntityIds.contains(refEntity)) {
                continue;
            }
            for (DynamicObject obj : StandInStore.storedObjects(refEntity)) {
                Object self = refEntity.equals(entityName) ? StandInStore.normalizePk(obj.getPkValue()) : null;
                scan(obj, refEntity, entityName, self, wanted, result);
            }
        }
        return result;
    }

    private static void scan(DynamicObject obj, String refEntity, String target, Object self,
            Map<Object, Object> wanted, Map<Object, BaseDataCheckRefrenceResult> result) {
        String table = obj.getDynamicObjectType().getAlias();
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                if (rows != null) {
                    for (DynamicObject row : rows) {
                        scan(row, refEntity, target, self, wanted, result);
                    }
                }
            } else if (p instanceof MulBasedataProp && target.equals(((MulBasedataProp) p).getBaseEntityId())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                if (rows != null) {
                    for (DynamicObject row : rows) {
                        hit(CloneUtils.refId(row, "fbasedataid"), self, wanted, result,
                                new RefenceKey(refEntity, p.getAlias(), "fbasedataid"));
                    }
                }
            } else if (p instanceof BasedataProp && refersTo(obj, (BasedataProp) p, target)) {
                hit(CloneUtils.refId(obj, p.getName()), self, wanted, result,
                        new RefenceKey(refEntity, table, p.getAlias()));
            }
        }
    }

    private static boolean refersTo(DynamicObject obj, BasedataProp p, String target) {
        if (p instanceof ItemClassProp && ((ItemClassProp) p).getTypePropName() != null
                && obj.containsProperty(((ItemClassProp) p).getTypePropName())) {
            return target.equals(obj.getString(((ItemClassProp) p).getTypePropName()));
        }
        return target.equals(p.getBaseEntityId());
    }

    private static void hit(Object id, Object self, Map<Object, Object> wanted,
            Map<Object, BaseDataCheckRefrenceResult> result, RefenceKey key) {
        Object n = StandInStore.normalizePk(id);
        if (n == null || n.equals(self) || !wanted.containsKey(n)) {
            return;
        }
        result.putIfAbsent(wanted.get(n), new BaseDataCheckRefrenceResult(true, key));
    }
}
