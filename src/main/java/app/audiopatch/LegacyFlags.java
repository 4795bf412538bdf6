package app.audiopatch;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The one-time audio manager patch of Android 8.0 and older: whether it has run, and where it runs. */
public final class LegacyFlags {
    public static boolean initialized;
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private LegacyFlags() {
    }
}
