package app.home

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.subscription.Logger
import tasks.SwitchingRunnable

/** Manages drawer locking and unlocking. */
object DrawerLockController {
    /**
     * Using the main looper makes posted lock and unlock runnables run on the UI thread.
     */
    val uiHandler: Lazy<Handler?> = lazy { Handler(Looper.getMainLooper()) }
    var countdownJob: Job? = null

    /** Stops the current drawer unlocking countdown. */
    fun cancelCountdown() {
        Logger.info("l", "interruptCurrentCountdown")
        if (countdownJob != null && countdownJob!!.isActive) {
            Logger.info("l", "interruptCurrentCountdown cancel")
            countdownJob?.cancel()
        }
    }

    /** Locks the drawer and starts a countdown that unlocks it after 500 milliseconds. */
    fun startCountdown(viewLifecycleOwner: LifecycleOwner) {
        Logger.debug("l", "lockAndStartCountdown")
        // Locking cancels any earlier countdown first, so each touch restarts the 500 ms and only
        // the latest job can unlock.
        lockDrawerNow()
        // The job is bound to the view lifecycle. Destroying the view cancels it before the unlock
        // runs.
        countdownJob = viewLifecycleOwner.lifecycleScope.launch {
            drawerUnlockCoroutine()
        }
    }

    /** Locks the drawer right away, cancels [countdownJob] if active */
    fun lockDrawerNow() {
        Logger.debug("l", "lockNow")
        cancelCountdown()
        uiHandler.value?.post(SwitchingRunnable(3))
    }

    /** Unlocks the drawer right away, cancels [countdownJob] if active */
    fun unlockDrawerNow() {
        Logger.debug("l", "unlockNow")
        // When reached from the countdown itself, this cancels its own job. The post still runs
        // because nothing suspends in between.
        cancelCountdown()
        uiHandler.value?.post(SwitchingRunnable(2))
    }
}
