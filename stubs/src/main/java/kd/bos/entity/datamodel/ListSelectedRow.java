// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.ListSelectedRow.
package kd.bos.entity.datamodel;

/**
 * Lacks entry keys such as getEntryPrimaryKeyValue, which the platform row has.
 */
public class ListSelectedRow {

    private Object primaryKeyValue;
    private String number;
    private long mainOrgId;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }
}
