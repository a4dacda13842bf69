// Stand-in for the Kingdee Cosmic platform class kd.bos.db.SqlParameter.
package kd.bos.db;

/** A named, typed statement parameter (type from java.sql.Types). */
public class SqlParameter {

    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.dbType = dbType;
        this.value = value;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }
}
