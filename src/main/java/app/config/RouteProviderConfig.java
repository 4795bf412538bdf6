package app.config;

/**
 * The route sheet's switches: the online journey planner and the time picker. Both are on unless
 * the configuration turns them off.
 */
public final class RouteProviderConfig {
    public static boolean onlineEnabled = true;
    public static boolean timePickerEnabled = true;

    private RouteProviderConfig() {
    }

    public static boolean isOnlineEnabled() {
        return onlineEnabled;
    }

    public static boolean isTimePickerEnabled() {
        return timePickerEnabled;
    }
}
