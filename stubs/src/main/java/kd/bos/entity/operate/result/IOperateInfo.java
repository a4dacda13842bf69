// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.result.IOperateInfo.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
