// Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TXHandle.
package kd.bos.db.tx;

import kd.bos.db.DB;

/** An open transaction scope; close() ends it (commit, or rollback if marked). */
public class TXHandle implements AutoCloseable {

    private final String name;
    private boolean rollback;
    private boolean closed;

    TXHandle(String name) {
        this.name = name;
        DB.beginTransaction();
    }

    public String getName() {
        return name;
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            DB.endTransaction(rollback);
        }
    }
}
