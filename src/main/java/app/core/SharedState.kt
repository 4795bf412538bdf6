package app.core

import android.content.Context
import app.subscription.Logger
import app.push.PushNotifier
import app.push.TokenCallback
import okhttp3.Call
import app.map.MapStateListener
import app.routing.RoutingViewModel

/**
 * The two untyped slots change meaning with the caller. Each method casts them to the type it
 * expects: the map revert result (a RoutingViewModel and its Context), the push token result (a
 * PushNotifier and the registration Call), or the online route result holder. The map revert
 * result (MapStateListener) waits in leftout/app/core/SharedState.kt until RoutingViewModel compiles.
 */
class SharedState : TokenCallback, MapStateListener {

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    /**
     * The argument order is swapped here: case goes into secondary and pushRegistration into
     * primary.
     */
    constructor(case: Any?, pushRegistration: Any?) {
        secondary = case
        primary = pushRegistration
    }

    override fun onToken(string: String?) {
        val p = this.secondary as PushNotifier
        // registered is cleared before the token is checked, whatever the outcome.
        p.registered = false
        if (string != null) {
            val call = this.primary as Call
            // The timestamp and token hash are saved only when the request tag is a Context.
            if (call.request().tag() != null && call.request().tag() is Context) {
                val c = call.request().tag() as Context?
                if (c != null) {
                    val prefs = c.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putLong("last_check", System.currentTimeMillis())
                    editor.putInt("hash", string.hashCode())
                    editor.apply()
                }
            }
            if (p.handler != null) {
                Logger.log("h", "onPushRegisterSuccess")
            }
        } else {
            Logger.log("T3.e", "Token null for responseReceived")
        }
    }

    override fun onMessage(text: String?) {
        Logger.log("b", "onNetworkDataLoaded map revert failed")
    }

    override fun onLoadStarted() {
        Logger.log("b", "onNetworkDataLoaded map revert complete")
        (this.secondary as RoutingViewModel).loadNetwork(this.primary as Context)
    }
}
