package app.map;

import app.city.City;

/** Configuration of the shared metro library: the app's city, set once when the app starts. */
public final class AppConfig {
    public static boolean initialized;
    public static City city;

    private AppConfig() {
    }
}
