// Stand-in for Firebase Performance (com.google.firebase.perf.metrics.Trace): measures the time between
// start and stop and logs it.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startTime;

    public Trace(String name) {
        this.name = name;
    }

    private final java.util.Map<String, String> attributes = new java.util.HashMap<>();

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public static Trace create(String name) {
        return new Trace(name);
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        // Stop without start logs the time since boot; Firebase ignores a trace that never
        // started.
        Log.d("FirebasePerformance", name + " " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
