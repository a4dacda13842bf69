// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.result.OperationResult.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {
    private boolean success = true;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private Map<Object, String> billNos = new LinkedHashMap<>();
    private final List<IOperateInfo> errorInfos = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    /** Pk to bill number of every object the operation was asked for. */
    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public void setBillNos(Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errorInfos;
    }

    public List<IOperateInfo> getAllErrorInfo() {
        return errorInfos;
    }

    public void addErrorInfo(IOperateInfo info) {
        errorInfos.add(info);
        success = false;
    }

    @Override
    public String toString() {
        return "OperationResult[success=" + success + ", pks=" + successPkIds + ", errors=" + errorInfos + "]";
    }
}
