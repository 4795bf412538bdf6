package app.notification

import app.map2.MapLoader
import app.map2.MapUpdateState
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.subscription.Logger2
import callbacks.UpdateCallback
import io.reactivex.rxjava3.functions.Consumer
import premiumaccess.PremiumHelperAccess
import premiumui.ButtonController

/**
 * One class serves many roles, chosen by type. Each method casts payload to the class that role
 * needs, so calling a method on an instance built for another role throws ClassCastException.
 * (The app's roles of a merged class: the analytics facade, the settings buttons' refresh (18) and
 * the map-update callback (20); the library roles are in leftout/app/notification.)
 */
class NotificationParams : Consumer<Any?>, UpdateCallback {

    // Selects which role this instance plays; payload holds the state for that role.
    val type: Int

    var payload: Any? = null

    /**
     * payload stays null here and callers assign it afterwards, as subscribe does for type 5.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    constructor(c: Any, type: Int) {
        this.type = type
        this.payload = c
    }

    override fun accept(value: Any?) {
        (payload as ButtonController).updateButtonVisibility()
    }

    override fun onUpdateFailed(reason: String) {
        Logger2.error((payload as MapLoader).holder as String, "map Update Failed reason " + reason)
        (MapUpdateState.updating.value as MutableLiveData<Boolean>).setValue(false)
    }

    override fun onUpdateSucceeded() {
        (MapUpdateState.updating.value as MutableLiveData<Boolean>).setValue(true)
    }

    companion object {
        @JvmField
        var instance: NotificationParams? = null

        @JvmStatic
        fun getInstance(): NotificationParams {
            // Created on first call as type 11 with a null payload.
            if (instance == null) {
                instance = NotificationParams(11, false)
            }
            return instance!!
        }

        @JvmStatic
        fun sendAnalyticsEvent(eventName: String, event: Bundle) {
            PremiumHelperAccess.getInstance().m.q(eventName, event)
        }
    }
}
