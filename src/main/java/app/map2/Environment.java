package app.map2;

/** Which of the app's servers the app talks to. */
public enum Environment {
    PRODUCTION,
    STG
}
