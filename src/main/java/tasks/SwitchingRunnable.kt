package tasks

import androidx.drawerlayout.widget.DrawerLayout
import core.AppHolder

/**
 * Locks (kind 3) or unlocks (kind 2) the home screen's drawers: a locked drawer stays as it is,
 * so scrolling the drawer's shortcut strip cannot close it.
 */
class SwitchingRunnable(@JvmField val kind: Int) : Runnable {
    override fun run() {
        val drawerLayout = AppHolder.Instance?.navigator?.drawerLayout ?: return
        drawerLayout.setDrawerLockMode(
            if (kind == 3) DrawerLayout.LOCK_MODE_LOCKED_OPEN else DrawerLayout.LOCK_MODE_UNLOCKED)
    }
}
