// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.validate.ValidationErrorInfo.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {
    /**
     * Unlike the platform class, this stub keeps no title or indexes.
     */
    public ValidationErrorInfo(String entityKey, Object pkValue, int dataEntityIndex, int rowIndex,
            String errorCode, String title, String message, ErrorLevel level) {
        super(errorCode, level, pkValue);
        setMessage(message);
    }
}
