/*
 * Wraps a map of config strings; getString returns null for a missing key, and the map is stored
 * without a copy.
 */
package us.evveno.android.app;

import java.util.Map;

/**
 * A snapshot of the remote config: string values by key ("ads", "adNetworkId").
 */
public class AppConfig {
    private final Map<String, String> values;

    public AppConfig(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.get(key);
    }
}
