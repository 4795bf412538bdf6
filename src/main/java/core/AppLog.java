package core;

/** App-wide state flags read while logging drawer changes. */
public final class AppLog {
    /** True while a drawer's close handling runs. */
    public static boolean transitioning;

    /** True while screen transitions run without animation (fragments then end at once). */
    public static boolean animationsDisabled;

    private AppLog() {
    }
}
