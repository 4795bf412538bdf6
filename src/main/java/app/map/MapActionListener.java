package app.map;

/**
 * The screen that the map view's JS bridge reports station and route events to (the map fragment).
 */
public interface MapActionListener {
}
