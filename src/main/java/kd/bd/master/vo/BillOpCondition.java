/*
 * Holds a match field, an operation, a priority and a condition JSON tag, and orders instances by
 * ascending priority, so sorting a list of them puts the lowest priority number first.
 */
package kd.bd.master.vo;

public class BillOpCondition  implements Comparable<BillOpCondition>{
    private String matachfiled;
    private String operation;
    private int priority;
    private String conditionjsonTag;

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

    public String getConditionjsonTag() {
        return conditionjsonTag;
    }

    public void setConditionjsonTag(String conditionjsonTag) {
        this.conditionjsonTag = conditionjsonTag;
    }

    public BillOpCondition(String matachfiled, String operation, int priority, String conditionjsonTag) {
        this.matachfiled=matachfiled;
        this.operation=operation;
        this.priority=priority;
        this.conditionjsonTag=conditionjsonTag;
    }

    public BillOpCondition() {

    }

    /**
     * Uses explicit comparisons instead of subtracting priorities, which would overflow for
     * extreme int values; for example priority 1 against 3 gives -1, and equal priorities give 0,
     * so compareTo is not consistent with equals.
     */
    @Override
    public int compareTo(BillOpCondition o) {
        if (priority < o.getPriority()) {
            return -1;
        } else if (priority > o.getPriority()) {
            return 1;
        }
        return 0;
    }
}
