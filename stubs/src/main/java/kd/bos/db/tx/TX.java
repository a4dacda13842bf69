// Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TX.
package kd.bos.db.tx;

/**
 * Transaction scopes. The stand-in has one database connection, so a "new" scope opened inside
 * another joins it: the work is committed when the outermost scope closes, and rolled back if any
 * scope was marked for rollback.
 */
public final class TX {

    private TX() {
    }

    public static TXHandle required(String name) {
        return new TXHandle(name);
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle(name);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(null);
    }
}
