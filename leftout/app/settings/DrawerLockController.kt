package app.settings

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import core.AppHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.subscription.Logger

/**
 * Locks and unlocks the side-menu drawer, and can unlock it again after a countdown.
 */
object DrawerLockController {

    /** Countdown job that unlocks the drawer after a short delay */
    var countdownJob: Job? = null

    /**
     * Null when no main looper is available; lock and unlock then change nothing.
     */
    val mainHandler = lazy { Looper.getMainLooper()?.let { loop -> return@lazy Handler(loop) }; null }

    /**
     * Interrupts a currently running unlock countdown (if any) so it won't auto-unlock in background.
     */
    fun interruptCountdown() {
        Logger.debug("b", "interruptCurrentCountdown")
        val existing = countdownJob
        if (existing?.isActive == true) { Logger.debug("b", "interruptCurrentCountdown cancel"); existing.cancel() }
    }

    /**
     * Locks the drawer now and starts a countdown that unlocks it again.
     */
    fun lockAndStartCountdown(viewLifecycleOwner: LifecycleOwner) {
        Logger.info("b", "lockAndStartCountdown")
        // Cancels any earlier countdown before the new job is stored, so at most one tracked
        // countdown runs.
        lockNow()
        // Tied to the view lifecycle, so the countdown is cancelled when the view is destroyed.
        countdownJob = viewLifecycleOwner.lifecycleScope.launch { unlockCountdown() }
    }

    /**
     * Lock immediately and cancel any pending countdown.
     */
    fun lockNow() {
        Logger.info("b", "lockNow")
        interruptCountdown()
        // Always posted, even from the main thread, so the drawer change happens later, after the
        // current message.
        mainHandler.value?.post { AppHolder.Instance.navigator.setDrawerEnabled(false) }
    }

    /**
    * Unlock immediately and cancel any pending countdown.
    * */
    fun unlockNow() {
        Logger.info("b", "unlockNow")
        // When reached from the countdown itself, this cancels the running countdown job, but no
        // suspension point follows, so the post below still runs.
        interruptCountdown()
        mainHandler.value?.post { AppHolder.Instance.navigator.setDrawerEnabled(true) }
    }
}
