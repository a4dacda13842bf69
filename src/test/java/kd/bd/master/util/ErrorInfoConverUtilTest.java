/*
 * Checks how ErrorInfoConverUtil turns an OperationResult into per-record OperationApiVo entries.
 * billPKErrorMapping merges into a map the caller already holds, keyed by pk string.
 * buildMaterialBizInfoErrorMapping builds a new map keyed by material and business info entity.
 * getErrorInfo flattens a list of messages into one line headed by the entity's caption.
 */
package kd.bd.master.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bd.master.vo.OperationApiVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;

/** J28: operation results mapped to OperationApiVo per record. */
class ErrorInfoConverUtilTest extends StandInTestBase {

    private static OperateErrorInfo error(Object pk, String message) {
        OperateErrorInfo info = new OperateErrorInfo("error", ErrorLevel.Error, pk);
        info.setMessage(message);
        return info;
    }

    /**
     * Joins id, number, message and success with bars, so one assert covers a whole entry.
     */
    private static String vo(OperationApiVo vo) {
        return vo.getId() + "|" + vo.getNumber() + "|" + vo.getMessage() + "|" + vo.getSuccess();
    }

    @Test
    void billResultsPerRecord() {
        OperationResult result = new OperationResult();
        result.getBillNos().put(1L, "M1");
        result.getBillNos().put(2L, "M2");
        result.getSuccessPkIds().add(1L);
        result.addErrorInfo(error(2L, "编码重复"));
        Map<String, OperationApiVo> map = new HashMap<>();
        map.put("2", new OperationApiVo("2", "M2", "名称为空", "false"));

        // Pk 1 is among the success ids, so it gets a new entry with its bill number, an empty
        // message and true. Pk 2 already had an entry, and its new error is appended after the old
        // message with a semicolon.
        ErrorInfoConverUtil.billPKErrorMapping(map, result);
        assertEquals("1|M1||true", vo(map.get("1")));
        assertEquals("2|M2|名称为空;编码重复|false", vo(map.get("2")));
    }

    @Test
    void businessInfoResultsByMaterialAndTab() {
        DynamicObject material = save("bd_material", "number", "M1");
        DynamicObject pur = save("bd_materialpurchaseinfo", "masterid", material);
        DynamicObject sal = save("bd_materialsalinfo", "masterid", material);
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().add(pur.getPkValue());
        result.addErrorInfo(error(sal.getPkValue(), "创建组织为空"));

        Map<String, OperationApiVo> map = ErrorInfoConverUtil.buildMaterialBizInfoErrorMapping(new DynamicObject[]{pur, sal}, result);
        String mid = material.getPkValue().toString();
        // Keys join the material pk and the entity name with "!". The success entry has no number,
        // and the failed one prefixes the entity name and a colon to its message.
        assertEquals(pur.getPkValue() + "|||true", vo(map.get(mid + "!bd_materialpurchaseinfo")));
        assertEquals(sal.getPkValue() + "||bd_materialsalinfo:创建组织为空|false", vo(map.get(mid + "!bd_materialsalinfo")));

        List<IOperateInfo> infos = List.of(error(sal.getPkValue(), "创建组织为空"), error(sal.getPkValue(), "税率为空"));
        // Each message is followed by a space and the whole line is headed by the entity caption
        // 销售信息. An empty list gives an empty string, not the caption alone.
        assertEquals("销售信息创建组织为空 税率为空 ", ErrorInfoConverUtil.getErrorInfo("bd_materialsalinfo", infos));
        assertEquals("", ErrorInfoConverUtil.getErrorInfo("bd_materialsalinfo", new ArrayList<>()));
    }
}
