package app.perf

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/** The app's Firebase Performance switch and trace starter. */
class Performance {
    /** An explicit collection setting; null means the app-wide default. */
    @JvmField var collectionEnabled: Boolean? = null

    companion object {
        private val instance = Performance()

        @JvmStatic fun getInstance(): Performance = instance

        /** The monitoring instance while collection is not switched off, else null. */
        @JvmStatic fun active(): Performance? = if (instance.collectionEnabled != false) instance else null

        /** The app-wide default for data collection: on unless switched off. */
        @JvmStatic fun isDataCollectionEnabled(): Boolean = instance.collectionEnabled != false

        @JvmStatic fun startTrace(name: String): Trace = FirebasePerformance.startTrace(name)
    }
}
