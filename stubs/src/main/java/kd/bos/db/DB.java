// Stand-in for the Kingdee Cosmic platform class kd.bos.db.DB.
package kd.bos.db;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowsDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.StandInStore;

/**
 * Runs SQL of every route on one in-memory H2 database, started on first use with the classpath
 * scripts db/platform.sql (platform and other applications' tables) and db/kd_bd_master.sql (the module's tables).
 */
public final class DB {

    /**
     * Every route runs on this one in-memory H2 database, and the route argument of each method
     * below is ignored, unlike the platform, where the DBRoute picks the database a statement goes
     * to.
     */
    private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;MODE=MSSQLServer";
    private static final String[] SCRIPTS = {"db/platform.sql", "db/kd_bd_master.sql"};
    private static final AtomicLong IDS = new AtomicLong(1000000L);

    private static final Pattern UPDATE = Pattern.compile("^\\s*update\\s+(\\w+)", Pattern.CASE_INSENSITIVE);

    private static Connection conn;
    private static int txDepth;
    private static boolean txRollback;

    private DB() {
    }

    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.putIfAbsent(md.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return new RowsDataSet(rows);
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    /** Runs one statement; true if it gave a result set (as JDBC's execute). */
    public static synchronized boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            boolean result = ps.execute();
            refreshStore(sql);
            return result;
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    /** Runs the statement once per parameter array; returns the update counts. */
    public static synchronized int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            if (params == null || params.isEmpty()) {
                return new int[0];
            }
            for (Object[] p : params) {
                bind(ps, p);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    /** A new id, increasing across all tables. */
    public static long genLongId(String tableName) {
        return IDS.incrementAndGet();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = IDS.incrementAndGet();
        }
        return ids;
    }

    /** Stand-in set-up: drops every table and re-runs the table scripts (ids keep increasing). */
    public static synchronized void reset() {
        try {
            if (conn == null) {
                connection();
                return;
            }
            if (txDepth > 0) {
                conn.rollback();
                conn.setAutoCommit(true);
                txDepth = 0;
                txRollback = false;
            }
            try (Statement st = conn.createStatement()) {
                st.execute("DROP ALL OBJECTS");
            }
            runScripts(conn);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot reset the stand-in database", e);
        }
    }

    /** Stand-in internal, used by TXHandle: opens a (possibly nested) transaction scope. */
    public static synchronized void beginTransaction() {
        try {
            Connection c = connection();
            if (txDepth == 0) {
                c.setAutoCommit(false);
                txRollback = false;
            }
            txDepth++;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot begin a transaction", e);
        }
    }

    /** Stand-in internal, used by TXHandle: closes a scope; the outermost one commits or rolls back. */
    public static synchronized void endTransaction(boolean rollback) {
        if (txDepth == 0 || conn == null) {
            return;
        }
        txRollback |= rollback;
        txDepth--;
        if (txDepth == 0) {
            try {
                if (txRollback) {
                    conn.rollback();
                } else {
                    conn.commit();
                }
                conn.setAutoCommit(true);
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot end a transaction", e);
            }
        }
    }

    private static Connection connection() throws SQLException {
        if (conn == null) {
            Connection c = DriverManager.getConnection(URL, "sa", "");
            runScripts(c);
            conn = c;
        }
        return conn;
    }

    private static void runScripts(Connection c) throws SQLException {
        for (String script : SCRIPTS) {
            InputStream in = DB.class.getClassLoader().getResourceAsStream(script);
            if (in == null) {
                throw new IllegalStateException("Table script not on the classpath: " + script);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                RunScript.execute(c, reader);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot read " + script, e);
            }
        }
    }

    /**
     * On the platform the stored objects are these tables: after an UPDATE of an entity's table, the objects
     * stored for that entity take the values of their row (columns matched to the fields' aliases).
     */
    private static void refreshStore(String sql) throws SQLException {
        Matcher m = UPDATE.matcher(sql);
        if (!m.find()) {
            return;
        }
        for (String entity : StandInStore.entityNames()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            if (!m.group(1).equalsIgnoreCase(type.getAlias())) {
                continue;
            }
            try (PreparedStatement ps = conn.prepareStatement("select * from " + m.group(1));
                    ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    DynamicObject obj = StandInStore.get(entity, rs.getObject("fid"));
                    if (obj == null) {
                        continue;
                    }
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        for (IDataEntityProperty p : type.getProperties()) {
                            if (!"id".equals(p.getName()) && md.getColumnLabel(i).equalsIgnoreCase(p.getAlias())) {
                                obj.set(p.getName(), rs.getObject(i));
                            }
                        }
                    }
                    StandInStore.put(obj);
                }
            }
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof SqlParameter) {
                SqlParameter sp = (SqlParameter) p;
                if (sp.getValue() == null) {
                    ps.setNull(i + 1, sp.getDbType());
                } else {
                    ps.setObject(i + 1, jdbcValue(sp.getValue()));
                }
            } else {
                ps.setObject(i + 1, jdbcValue(p));
            }
        }
    }

    private static Object jdbcValue(Object v) {
        if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)
                && !(v instanceof java.sql.Time)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        return v;
    }

    private static RuntimeException failure(String sql, SQLException e) {
        return new IllegalStateException("SQL failed: " + e.getMessage() + " -- " + sql, e);
    }
}
