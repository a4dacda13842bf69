// Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TXHandle.
package kd.bos.db.tx;

import kd.bos.db.DB;

/** An open transaction scope; close() ends it (commit, or rollback if marked). */
public class TXHandle implements AutoCloseable {

    private boolean rollback;
    private boolean closed;

    TXHandle(String name) {
        DB.beginTransaction();
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            DB.endTransaction(rollback);
        }
    }
}
