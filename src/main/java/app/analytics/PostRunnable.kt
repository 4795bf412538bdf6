package app.analytics

import com.google.firebase.inappmessaging.FirebaseInAppMessaging

/**
 * Delayed home-screen steps. Kinds 7 to 10 fire the in-app message launch trigger (the callers
 * show the "in_app_message_trigger_app_launch TRIGGERED" debug toast before posting them).
 * Kind 6 stands for the legacy interstitial refresh, whose manager is not in the tree: it does nothing.
 */
class PostRunnable(val kind: Int) : Runnable {
    override fun run() {
        if (kind in 7..10) {
            FirebaseInAppMessaging.getInstance().triggerEvent("in_app_message_trigger_app_launch")
        }
    }
}
