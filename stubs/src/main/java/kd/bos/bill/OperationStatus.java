// Stand-in for the Kingdee Cosmic platform class kd.bos.bill.OperationStatus.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
