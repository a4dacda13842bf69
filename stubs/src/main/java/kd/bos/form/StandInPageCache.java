// Stand-in: the plain page cache that the platform would give the plug-in.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class StandInPageCache implements IPageCache {

    private final Map<String, String> values = new HashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
