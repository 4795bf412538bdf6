package settings;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.ConfigManager;

/** Reads remote config settings, with the caller's default for a value the config does not hold. */
public final class RemoteSettings {
    private RemoteSettings() {
    }

    public static String getString(String key, String defaultValue) {
        String value = ConfigManager.getInstance().remoteConfig.getString(key);
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
