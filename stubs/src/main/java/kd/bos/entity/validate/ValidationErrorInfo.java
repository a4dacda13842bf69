// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.validate.ValidationErrorInfo.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {
    private String entityKey;
    private int dataEntityIndex;
    private int rowIndex;

    public ValidationErrorInfo() {
    }

    public ValidationErrorInfo(String entityKey, Object pkValue, int dataEntityIndex, int rowIndex,
            String errorCode, String title, String message, ErrorLevel level) {
        super(errorCode, level, pkValue);
        this.entityKey = entityKey;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        setTitle(title);
        setMessage(message);
    }

    public String getEntityKey() {
        return entityKey;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
