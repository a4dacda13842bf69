// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.result.OperationResult.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Success while no error info was added; the error infos carry the messages (no summary message). */
public class OperationResult {
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> billNos = new LinkedHashMap<>();
    private final List<IOperateInfo> errorInfos = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    /**
     * Always null in this stub; the platform returns the operation's message.
     */
    public String getMessage() {
        return null;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** Pk to bill number of every object the operation was asked for. */
    public Map<Object, String> getBillNos() {
        return billNos;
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
}
