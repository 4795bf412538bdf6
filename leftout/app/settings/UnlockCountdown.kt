package app.settings

import kotlinx.coroutines.delay
import app.subscription.Logger

/**
 * Background job: unlocks the drawer after a short delay.
 */
internal suspend fun DrawerLockController.unlockCountdown() {
        // Cancelling the job during this delay ends the countdown here, so the drawer stays
        // locked.
        delay(500L)
        Logger.info("b", "Drawer unlocking, no input")
        unlockNow()
}
