// Stand-in for the premium helper library's (com.zipoapps) key-value store interface.
package config;

public interface KeyValueStore {
    String get(String key);

    final class DefaultImpls {
        public static String getString(KeyValueStore store, String key, String defaultValue) {
            String value = store.get(key);
            return value != null ? value : defaultValue;
        }
    }
}
