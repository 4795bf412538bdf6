package app.task;

/**
 * App-side holder for the map loading: configJson keeps the map bundle's config.json text once the
 * map has been read.
 */
public final class MapConfigHolder {
    public static String configJson;

    private MapConfigHolder() {
    }
}
