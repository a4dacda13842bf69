// Stand-in for the Kingdee Cosmic platform class kd.bos.algo.Row.
package kd.bos.algo;

public interface Row {

    Object get(String column);

    String getString(String column);

    Long getLong(String column);
}
