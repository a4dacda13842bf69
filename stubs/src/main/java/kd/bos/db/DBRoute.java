// Stand-in for the Kingdee Cosmic platform class kd.bos.db.DBRoute.
package kd.bos.db;

/** Names a database route; on the stand-in every route reaches the same in-memory H2 database. */
public class DBRoute {

    public static final DBRoute basedata = new DBRoute("sys");
    public static final DBRoute meta = new DBRoute("meta");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
