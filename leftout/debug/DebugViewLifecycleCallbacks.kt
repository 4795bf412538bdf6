/*
 * Follows activity resume and pause to keep the floating debug view attached to the foreground
 * activity and to record its class name as the current screen.
 */
package debug

import android.app.Activity
import android.view.ViewGroup

import java.lang.ref.WeakReference

class DebugViewLifecycleCallbacks(
    val debugDataManager: DebugDataManager,
) : com.zipoapps.premiumhelper.util.a_2() {

    var debugView: DraggableState? = null
    var activityRef: WeakReference<Activity>? = null
    var registered = false

    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
        // Update the current screen name in DebugDataManager
        debugDataManager.currentScreen = activity.javaClass.simpleName

        debugView?.let { view ->
            if (view.isDragging && view.parent == null) {
                val decorView = activity.window.decorView as ViewGroup
                decorView.addView(view)
                view.bringToFront()
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activityRef?.get() == activity) {
            activityRef = null
        }
        debugView?.parent?.let { (it as? ViewGroup)?.removeView(debugView) }
    }
}
