package app.settings

import kotlinx.coroutines.delay
import app.subscription.Logger2

/**
 * Background job: unlocks the drawer after a short delay.
 */
internal suspend fun DrawerLockController.unlockCountdown() {
        // Cancelling the job during this delay ends the countdown here, so the drawer stays
        // locked.
        delay(500L)
        Logger2.info("b", "Drawer unlocking, no input")
        unlockNow()
}
