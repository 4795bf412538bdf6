package app.home

import kotlinx.coroutines.delay
import app.subscription.Logger

/** Schedules drawer unlocking after a period of no input. */
suspend fun drawerUnlockCoroutine() {
    // Cancelling the job during this delay skips the unlock.
    delay(500)
    Logger.debug("l", "drawer unlocking, no input")
    DrawerLockController.unlockDrawerNow()
}
