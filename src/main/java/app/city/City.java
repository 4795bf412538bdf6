package app.city;

/** The cities whose metro the shared library serves; the app is built for one of them. */
public enum City {
    BARCELONA,
    BEIJING,
    BOSTON,
    CHICAGO,
    DELHI,
    DUBAI,
    GUANGZHOU,
    HAMBURG,
    MADRID,
    MANCHESTER,
    MEXICO,
    MUNICH,
    SHANGHAI,
    TOKYO,
    TORONTO,
    TYNE,
    WASHINGTON
}
