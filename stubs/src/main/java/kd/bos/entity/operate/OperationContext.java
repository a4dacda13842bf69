// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.OperationContext.
package kd.bos.entity.operate;

import java.util.Map;

public class OperationContext {
    private Map<String, Object> parameter;

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
