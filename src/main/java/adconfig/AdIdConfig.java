package adconfig;

/**
 * The ad unit ids in use. HomeActivity stores the banner id from remote config here once the config
 * is ready; the banner reads it.
 */
public final class AdIdConfig {
    public static String admobBannerId;

    private AdIdConfig() {
    }
}
