package app.subscription

import android.util.Log
import app.subscription.CountdownController
import app.subscription.Logger
import kotlinx.coroutines.delay

class InterruptCountdownBlock(private val host: CountdownController) {

    // Waits briefly, then stops a running countdown if there is one.
    suspend operator fun invoke() {
        // The wait comes before the job check, so a countdown that starts during these 300 ms is
        // still cancelled.
        delay(DELAY_TIME_MS)

        Logger.debug(host.tag, "startInteractionBlock")

        // Logcat output and the Logger entry both follow Logger.enabled.
        if (Logger.enabled) {
            Log.v(host.tag, "interruptCurrentCountdown")
        }
        Logger.log(host.tag, "v", "interruptCurrentCountdown")

        // cancel the countdown job if it is running
        if (host.job?.isActive == true) {
            if (Logger.enabled) {
                Log.v(host.tag, "interruptCurrentCountdown cancel")
            }
            Logger.log(host.tag, "v", "interruptCurrentCountdown cancel")
            host.job?.cancel()
        }
    }

    companion object {
        private const val DELAY_TIME_MS = 300L
    }
}
