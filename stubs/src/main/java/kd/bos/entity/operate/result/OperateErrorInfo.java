// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.result.OperateErrorInfo.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo implements IOperateInfo {
    private final Object pkValue;
    private final ErrorLevel level;
    private String message;

    /**
     * Unlike the platform class, this stub keeps no error code.
     */
    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        this.level = level;
        this.pkValue = pkValue;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return message;
    }
}
