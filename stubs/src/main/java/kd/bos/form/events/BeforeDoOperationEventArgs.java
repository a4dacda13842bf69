// Stand-in for the Kingdee Cosmic platform class kd.bos.form.events.BeforeDoOperationEventArgs.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private final Object source;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
