// Stand-in for the Kingdee Cosmic platform class kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
