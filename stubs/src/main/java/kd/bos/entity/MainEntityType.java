// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.MainEntityType.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainEntityType extends EntityType {
    private String appId;
    private List<Map<String, Object>> operations = new ArrayList<>();

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Operations from metadata "operations": maps with "key" and "name" (language to caption). */
    public List<Map<String, Object>> getOperations() {
        return operations;
    }

    public void setOperations(List<Map<String, Object>> operations) {
        this.operations = operations;
    }
}
