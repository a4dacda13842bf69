// Stand-in for the Kingdee Cosmic platform class kd.bos.form.events.BeforeDoOperationEventArgs.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
