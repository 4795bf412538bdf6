package app.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Starts a named performance trace.
 */
public final class TraceHelper {
    private TraceHelper() {
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
