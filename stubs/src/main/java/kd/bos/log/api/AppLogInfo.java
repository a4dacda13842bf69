// Stand-in for the Kingdee Cosmic platform class kd.bos.log.api.AppLogInfo.
package kd.bos.log.api;

public class AppLogInfo {

    private String bizAppID;
    private String bizObjID;
    private String opName;
    private String opDescription;
    private String modifyContentTag;

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public String getModifyContentTag() {
        return modifyContentTag;
    }

    public void setModifyContentTag(String modifyContentTag) {
        this.modifyContentTag = modifyContentTag;
    }
}
