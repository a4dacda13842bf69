// Stand-in for the Kingdee Cosmic platform class kd.bos.logging.LogFactory.
package kd.bos.logging;

/**
 * Plain loggers writing warn and error lines to System.err; info lines are dropped.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new StdErrLog(type.getName());
    }

    private static final class StdErrLog implements Log {

        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String msg, Object... args) {
        }

        @Override
        public void warn(String msg, Object... args) {
            print("WARN", msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            print("ERROR", msg, args);
        }

        @Override
        public void error(String msg, Throwable t) {
            print("ERROR", msg + " " + t, new Object[0]);
        }

        @Override
        public void error(Throwable t) {
            print("ERROR", String.valueOf(t), new Object[0]);
        }

        private void print(String level, String msg, Object[] args) {
            String text = String.valueOf(msg);
            if (args != null) {
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at < 0) {
                        break;
                    }
                    text = text.substring(0, at) + arg + text.substring(at + 2);
                }
            }
            System.err.println(level + " " + name + " - " + text);
        }
    }
}
