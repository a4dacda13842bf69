// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.AssistantProp.
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
    private String asstTypeId;

    public AssistantProp(String name) {
        super(name);
    }

    /** Id of the assistant-data group (metadata "asstTypeId"). */
    public String getAsstTypeId() {
        return asstTypeId;
    }

    public void setAsstTypeId(String asstTypeId) {
        this.asstTypeId = asstTypeId;
    }
}
