// Stand-in for the premium helper library's (com.zipoapps) own preferences, kept in memory.
package helper;

import java.util.HashMap;
import java.util.Map;

import config.KeyValueStore;

public final class AppPreferences implements KeyValueStore {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
