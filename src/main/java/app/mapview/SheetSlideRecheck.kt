/*
 * After a 300 ms pause, cancels the drawer lock countdown if it is still running, then runs a
 * DrawerFragmentHost built from the view model and layout on the main thread.
 */
package app.mapview

import android.widget.RelativeLayout
import app.routing.MainViewModel
import app.home.DrawerLockController
import app.subscription.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SheetSlideRecheck(private val host: MainViewModel, private val layout: RelativeLayout) {

    suspend fun run() {
            delay(300)
            Logger.info("f", "Sheet slide recheck")
            Logger.info("f", "check slide now")
            Logger.debug("f", "interruptCurrentCountdown")
            val countdown = DrawerLockController.countdownJob
            // Only a live job is cancelled; a null or finished countdown is left untouched.
            if (countdown != null && countdown.isActive) {
                Logger.debug("f", "interruptCurrentCountdown cancel")
                DrawerLockController.countdownJob?.cancel()
            }

            // Switches to the main dispatcher, whatever dispatcher the caller resumed this suspend
            // function on.
            withContext(Dispatchers.Main) {
                DrawerFragmentHost(host, layout).run()
            }

    }

}
