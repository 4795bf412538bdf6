package app.geo;

/**
 * Maps in mainland China are drawn in GCJ-02 coordinates: WGS-84 points (the network's, the walks')
 * are shifted the same way before they are drawn on them.
 */
public final class AdIdConfig {
    private static final double AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    private AdIdConfig() {
    }

    /** Shifts {latitude, longitude} from WGS-84 to GCJ-02, in place. */
    public static void toDisplayCoordinates(double[] coordinates) {
        double x = coordinates[1] - 105.0;
        double y = coordinates[0] - 35.0;
        double waves = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double latitudeShift = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double longitudeShift = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radians = coordinates[0] / 180.0 * Math.PI;
        double sine = Math.sin(radians);
        double magic = 1 - ECCENTRICITY_SQUARED * sine * sine;
        double root = Math.sqrt(magic);
        coordinates[0] += latitudeShift * 180.0 / ((AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * root) * Math.PI);
        coordinates[1] += longitudeShift * 180.0 / (AXIS / root * Math.cos(radians) * Math.PI);
    }
}
