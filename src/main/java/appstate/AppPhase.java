package appstate;

/** The app's life phase; in PHASE_5 this app is retired and users are sent on to its successor. */
public enum AppPhase {
    PHASE_1,
    PHASE_2,
    PHASE_3,
    PHASE_4,
    PHASE_5
}
