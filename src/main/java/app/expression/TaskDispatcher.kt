/*
 * Implements three unrelated callbacks on one object, each casting the captured first and second
 * values to the types it needs, so a wrong pairing throws ClassCastException. The token callback
 * decides whether to start a registration task from a stored token hash and the time since the
 * last check. The completion callback runs a Runnable. The insets callback pads two views for
 * system bars and cutouts.
 */
package app.expression

import android.content.Context
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.subscription.Logger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.push.PushNotifier
import app.push.TokenCallback
import push.RegisterTask

/**
 * Shared callback object; [kind] selects which behaviour the implemented callbacks run with
 * [first] and [second] as their captured values. (The app's part of a merged class; the library
 * parts are in leftout/app/expression/TaskDispatcher.kt.)
 */
class TaskDispatcher(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : OnApplyWindowInsetsListener, TokenCallback, OnCompleteListener<Any?> {

    override fun onToken(refreshedToken: String?) {
        val registrar = this.first as PushNotifier
        Logger.debug("T3.e", "shouldSendRegister token [" + (if (refreshedToken != null) "present" else "null") + "]")
        if (refreshedToken != null) {
            val context = this.second as Context
            val preferences = context.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
            val lastCheck = preferences.getLong("last_check", 0L)
            val hash = preferences.getInt("hash", 0)
            preferences.getString("last_app_version", "")
            // The window is in hours, defaulting to 4 when no value is stored.
            val hrs = context.getSharedPreferences("longbow", Context.MODE_PRIVATE).getInt("hrs", 4)
            // A hash that differs from the new token's skips the time check and goes straight to
            // the send step.
            if (hash != refreshedToken.hashCode()) {
                Logger.debug("T3.e", "shouldSendRegister Token hash has changed")
            } else {
                // With hrs = 4 the window is 14,400,000 ms, so a token checked 3 hours ago returns
                // here without sending.
                if (System.currentTimeMillis() - lastCheck <= hrs * 3600000L) {
                    Logger.debug("T3.e", "shouldSendRegister Token unchanged in last " + hrs + " hours")
                    Logger.debug("T3.e", "checkRegistration did not send an update")
                    return
                }
                Logger.debug("T3.e", "shouldSendRegister Token hasn't been refreshed in more than " + hrs + " hours")
            }
            // The flag is set before execute so a second callback cannot start another
            // RegisterTask while this one is marked as sending.
            if (!registrar.sending) {
                registrar.sending = true
                Logger.debug("T3.e", "checkRegistration would like to send an update")
                val testEnabled = context.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
                    .getString("notification_test_enabled", "f").equals("t", ignoreCase = true)
                registrar.execute(RegisterTask(testEnabled, registrar, context))
                return
            }
        } else {
            Logger.warn("T3.e", "shouldSendRegister Token is null")
        }
        Logger.debug("T3.e", "checkRegistration did not send an update")
    }

    override fun onComplete(task: Task<Any?>) {
        Logger.log("ReadyTracker", "whenReady onComplete")
        (this.second as Runnable).run()
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Top inset pads the first view's top and bottom inset pads the second view's bottom,
        // keeping their other paddings.
        val mainInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
        val top = mainInsets.top
        val topView = this.first as View
        topView.setPadding(topView.paddingLeft, top, topView.paddingRight, topView.paddingBottom)
        val bottom = mainInsets.bottom
        val bottomView = this.second as View
        bottomView.setPadding(bottomView.paddingLeft, bottomView.paddingTop, bottomView.paddingRight, bottom)
        // Consuming the insets stops them from being passed on to child views.
        return WindowInsetsCompat.CONSUMED
    }
}
