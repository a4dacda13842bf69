package kd.bd.master.business.custom.ext;

import java.util.List;
import java.util.Map;

/**
 * 批量修改扩展校验
 */
public class BatchUpdExtCheckingImpl implements IBatchUpdExtChecking{

    /**
     * 扩展业务校验.
     *
     * @param entityNumber FormId
     * @param idNumberMap Map<id, number>
     * @param dataIds Ids
     * @param updField 修改字段标识
     * @param updVal 修改字段值
     * @return 错误信息
     */
    @Override
    public String doExtChecking(String entityNumber, Map<Long, String> idNumberMap, List<Long> dataIds, String updField,
        Object updVal) {
        return "";
    }

}
