package app.map;

/**
 * The screen that asks the map view to load the bundle's map page.
 */
public interface MapLoadCallback {
}
