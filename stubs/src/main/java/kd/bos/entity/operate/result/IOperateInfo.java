// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.result.IOperateInfo.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();

    String getTitle();

    String getErrorCode();

    ErrorLevel getLevel();
}
