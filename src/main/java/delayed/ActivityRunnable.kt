package delayed

import android.app.Activity
import app.subscription.Logger

/**
 * A step posted for later on an activity. Kind 9 is the post-splash tooltip pass of the home
 * screen; this version ships no tooltip, so it only notes the pass while the activity lives.
 */
class ActivityRunnable(private val activity: Activity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 9 && !activity.isDestroyed) {
            Logger.debug("HomeActivity", "post-splash tooltips: none to show")
        }
    }
}
