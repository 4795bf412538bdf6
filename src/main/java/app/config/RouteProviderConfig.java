package app.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The route sheet's switches, remote config values whose in-app defaults are in
 * res/xml/remote_config_defaults.xml: the online journey planner and the time picker.
 */
public final class RouteProviderConfig {
    private RouteProviderConfig() {
    }

    public static boolean isOnlineEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("online_routing_enabled");
    }

    public static boolean isTimePickerEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("route_time_picker_enabled");
    }
}
