// Stand-in for the premium-helper SDK's relaunch tracking (shows its relaunch paywall on later starts); there is
// no relaunch paywall here, so the callbacks do nothing.
package relaunch

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zipoapps.premiumhelper.PremiumHelper

class RelaunchCallbacks(val helper: PremiumHelper, val kind: Int) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
