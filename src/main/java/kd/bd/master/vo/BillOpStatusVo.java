/*
 * Pairs a match field and an operation with a priority and a DynamicObjectCollection of statuses,
 * and sorts by ascending priority the same way BillOpCondition does.
 */
package kd.bd.master.vo;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BillOpStatusVo implements Comparable<BillOpStatusVo>{
    private String matachfiled;
    private String operation;
    private int priority;
    /**
     * The constructor and setter store the given collection reference, so changes made to it
     * elsewhere show through this object.
     */
    private DynamicObjectCollection statusCollection;

    public String getMatachfiled() {
        return matachfiled;
    }

    public void setMatachfiled(String matachfiled) {
        this.matachfiled = matachfiled;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public DynamicObjectCollection getStatusCollection() {
        return statusCollection;
    }

    public void setStatusCollection(DynamicObjectCollection statusCollection) {
        this.statusCollection = statusCollection;
    }

    public BillOpStatusVo(String matachfiled, String operation, int priority, DynamicObjectCollection statusCollection) {
        this.matachfiled=matachfiled;
        this.operation=operation;
        this.priority=priority;
        this.statusCollection=statusCollection;
    }

    public BillOpStatusVo() {

    }

    /**
     * Returns -1, 0 or 1 from priority alone, for example 5 against 2 gives 1; two entries with
     * equal priority but different operations compare as equal, so a TreeSet of this class would
     * keep only one.
     */
    @Override
    public int compareTo(BillOpStatusVo o) {
        if (priority < o.getPriority()) {
            return -1;
        } else if (priority > o.getPriority()) {
            return 1;
        }
        return 0;
    }
}
