// Stand-in for the premium-helper SDK's remote configuration (its named parameters with defaults). No remote
// values are fetched here: a value is what the app or a test set, else the app's remote-config value (its in-app
// defaults, res/xml/remote_config_defaults.xml), else the parameter's default.
package com.zipoapps.premiumhelper.configuration;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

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
    /** Whether the start-like-pro screen follows the intro. */
    public static final ConfigParam PH_SHOW_START_LIKE_PRO_AFTER_INTRO = new ConfigParam("show_start_like_pro_after_intro", false);
    /** The support address, and the one for premium users (none unless set). */
    public static final ConfigParam PH_SUPPORT_EMAIL = new ConfigParam("support_email", null);
    public static final ConfigParam PH_SUPPORT_VIP_EMAIL = new ConfigParam("support_email_vip", null);
    /** The privacy policy's address. */
    public static final ConfigParam PH_PRIVACY_URL = new ConfigParam("privacy_url", null);

    private final Map<String, Object> values = new HashMap<>();

    public Object get(ConfigParam param) {
        Object value = values.get(param.key);
        if (value != null) return value;
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        if (remote.getString(param.key).isEmpty()) return param.defaultValue;
        if (param.defaultValue instanceof Boolean) return remote.getBoolean(param.key);
        return param.defaultValue instanceof Long ? remote.getLong(param.key) : remote.getString(param.key);
    }

    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
