// Stand-in for the Kingdee Cosmic platform's operation log service (implementation of kd.bos.log.api.ILogService).
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every entry; the host reads them back. */
public class LogServiceImpl implements ILogService {

    private static final List<AppLogInfo> ENTRIES = new CopyOnWriteArrayList<>();

    @Override
    public void addLog(AppLogInfo logInfo) {
        ENTRIES.add(logInfo);
    }

    // read-back for the host

    public static List<AppLogInfo> getEntries() {
        return new ArrayList<>(ENTRIES);
    }

    public static void clear() {
        ENTRIES.clear();
    }
}
