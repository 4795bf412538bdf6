// Stand-in for the premium-helper SDK's remote configuration (its named parameters with defaults). No remote
// values are fetched here: a value is the default until the app or a test sets it.
package com.zipoapps.premiumhelper.configuration;

import java.util.HashMap;
import java.util.Map;

public final class Configuration {
    public static final class ConfigParam {
        public final String key;
        public final Object defaultValue;

        public ConfigParam(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    /** The sku the paywall offers; none unless the app or a test sets it. */
    public static final ConfigParam PH_MAIN_SKU = new ConfigParam("main_sku", "");
    public static final ConfigParam PH_AUTO_INTERSTITIALS_ENABLED = new ConfigParam("auto_interstitials_enabled", true);
    /** Seconds between two interstitials. */
    public static final ConfigParam INTERSTITIAL_BACKOFF = new ConfigParam("interstitial_capping_seconds", 60L);

    private final Map<String, Object> values = new HashMap<>();

    public Object get(ConfigParam param) {
        Object value = values.get(param.key);
        return value != null ? value : param.defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
