/*
 * Turns platform operation results into maps of OperationApiVo entries, keyed either by id or by a
 * material-and-form key, and formats tab-specific error text. Each entry carries an id, an
 * optional bill number, a message, and the text "true" or "false" for success.
 */
package kd.bd.master.util;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bd.master.enums.MaterialInfoEnum;
import kd.bd.master.vo.OperationApiVo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;

import org.apache.commons.collections4.map.HashedMap;

/**
 * 错误信息转换工具类
 */
public class ErrorInfoConverUtil {

    /** 单据操作结果映射；
     * @param pkErrorMap 映射Map
     * @param result 操作结果对象
     */
    public static void billPKErrorMapping(Map<String, OperationApiVo> pkErrorMap, OperationResult result) {
        Map<Object ,String> dataMap = result.getBillNos();
        List<IOperateInfo> errorInfoList = result.getAllErrorOrValidateInfo();
        for (Map.Entry<Object,String> entry:dataMap.entrySet()) {
            String key = entry.getKey().toString();
            // Keys must be numeric text, because Long.valueOf throws NumberFormatException
            // otherwise.
            Long id = Long.valueOf(key);
            if(result.getSuccessPkIds().contains(id)){
                pkErrorMap.put(id.toString(), new OperationApiVo(id.toString(),entry.getValue(), "","true"));
            }else{
                // Only the first error entry whose primary key matches is used, because of the
                // break below; a failed bill with no matching entry gets no map entry.
                for(IOperateInfo operateInfo : errorInfoList){
                    String pk = String.valueOf(operateInfo.getPkValue());
                    if(key.equals(pk)){
                        String error = operateInfo.getMessage();
                        OperationApiVo value = pkErrorMap.get(pk);
                        if(value != null){
                            // Merges with an entry already in the caller's map, so an earlier
                            // message "A" and a new "B" give "A;B".
                            String newError = value.getMessage() + ";" + error;
                            pkErrorMap.put(pk, new OperationApiVo(pk,entry.getValue(), newError,"false"));
                        }else {
                            pkErrorMap.put(pk, new OperationApiVo(pk,entry.getValue(), error,"false"));
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 构建物料业务信息操作结果对象Map走操作结果；
     * @param materialInfoArr 物料业务信息动态DynamicObject对象数组
     * @param operResult 操作结果
     * @return 物料业务信息操作结果对象Map
     */
    public static Map<String, OperationApiVo>
    buildMaterialBizInfoErrorMapping(DynamicObject[] materialInfoArr, OperationResult operResult ) {
        Map<String, OperationApiVo> resultMap = new HashedMap(materialInfoArr.length);

        List<IOperateInfo> errorInfoList = operResult.getAllErrorOrValidateInfo();
        // 按主键记录错误信息，同一主键只保留最后一条
        Map<String, String> errorInfoMap = new HashedMap(errorInfoList.size());
        errorInfoList.stream().forEach(e -> errorInfoMap.put(e.getPkValue().toString(),e.getMessage()));
        for(DynamicObject materialBizInfo : materialInfoArr){
            // 主物料ID
            String materialId = materialBizInfo.getDynamicObject("masterid").getString("id");
            String materialBizInfoId = materialBizInfo.getString("id");
            String materialBizInfoFormId = materialBizInfo.getDynamicObjectType().getName();
            // 物料ID + 业务信息类型标识
            String mtBizInfoErrMapKey = getMtBizInfoErrMapKey(materialId,materialBizInfoFormId);
            // 走保存消息
            if(operResult.getSuccessPkIds().contains(Long.parseLong(materialBizInfoId))){
                resultMap.put(mtBizInfoErrMapKey, new OperationApiVo(materialBizInfoId, "", "", "true"));
            } else {
                StringJoiner errMsgJoiner = new StringJoiner(":");
                // When no error was recorded for this id, the joiner receives null and the message
                // reads the form name followed by ":null".
                errMsgJoiner.add(materialBizInfoFormId).add(errorInfoMap.get(materialBizInfoId));
                resultMap.put(mtBizInfoErrMapKey, new OperationApiVo(materialBizInfoId, "", errMsgJoiner.toString(), "false"));
            }
        }
        return resultMap;
    }

    /**
     * 获取物料业务信息操作结果对象Map的KEY
     * @param materialId 物料ID
     * @param materialBizInfoFormId 物料业务信息formId
     * @return "物料ID!物料业务信息formId"
     */
    public static String getMtBizInfoErrMapKey(String materialId, String materialBizInfoFormId){
        // For material 1001 and form f1 the key is 1001!f1.
        StringJoiner strJoiner = new StringJoiner("!");
        strJoiner.add(materialId).add(materialBizInfoFormId);
        return strJoiner.toString();
    }

    public static String getErrorInfo(String tabName , List<IOperateInfo> operateInfos) {
        // Null or empty input yields an empty string; otherwise the tab description is followed by
        // each message and a space, so messages a and b give the description plus "a b ".
        if (operateInfos != null && operateInfos.size() > 0) {
            StringBuilder errorInfos = new StringBuilder();

            errorInfos.append(MaterialInfoEnum.getDescByCode(tabName));
            for (IOperateInfo operateInfo : operateInfos) {
                errorInfos.append(operateInfo.getMessage());
                errorInfos.append(" ");
            }

            return errorInfos.toString();
        }
        return "";
    }
}
