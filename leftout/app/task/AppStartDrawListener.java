/*
 * Attached as a view-tree draw listener, it increments the u field of the AppStartTrace it was
 * given on every onDraw callback.
 */
package app.task;

import android.view.ViewTreeObserver;

import com.google.firebase.perf.metrics.AppStartTrace;

public final class AppStartDrawListener implements ViewTreeObserver.OnDrawListener {
    public final AppStartTrace trace;

    public AppStartDrawListener(AppStartTrace appStartTrace) {
        this.trace = appStartTrace;
    }

    @Override 
    public final void onDraw() {
        this.trace.u++;
    }
}
