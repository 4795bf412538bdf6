package app.home

import kotlinx.coroutines.delay
import app.subscription.Logger2

/** Schedules drawer unlocking after a period of no input. */
suspend fun drawerUnlockCoroutine() {
    // Cancelling the job during this delay skips the unlock.
    delay(500)
    Logger2.debug("l", "drawer unlocking, no input")
    DrawerLockController.unlockDrawerNow()
}
