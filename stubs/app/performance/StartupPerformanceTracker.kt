// Stand-in for the premium-helper SDK's start-up performance tracker: keeps the paywall's timing, sends nothing.
package app.performance

class StartupPerformanceTracker {
    class Timing {
        var startTimestamp = 0L
        var previousTimestamp = 0L
        var hasPreviousTimestamp = false
        var screenType: String? = null
    }

    var timing: Timing? = Timing()

    fun endTracking() {
        timing?.previousTimestamp = timing?.startTimestamp ?: 0L
    }
}
