package app.notification

import android.os.Bundle
import io.reactivex.rxjava3.functions.Consumer
import com.zipoapps.premiumhelper.PremiumHelper
import premiumui.ButtonController
import app.map.DataCallback
import app.map2.MapUpdateState
import app.subscription.Logger

/**
 * One class serves many roles, chosen by type. Each method casts payload to the class that role
 * needs, so calling a method on an instance built for another role throws ClassCastException.
 * (The app's roles of a merged class: the analytics facade and the settings buttons' refresh (18);
 * the map-update callback (20) hears the outcome of a bundle download; the library roles are in
 * leftout/app/notification.)
 */
class NotificationParams : Consumer<Any>, DataCallback {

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

    override fun accept(value: Any) {
        (payload as ButtonController).updateButtonVisibility()
    }

    override fun onDataReady(json: String) {
        MapUpdateState.updated.value.postValue(true)
    }

    override fun onCleared() {
        Logger.warn("t7.c", "map Update Failed")
        MapUpdateState.updated.value.postValue(false)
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
            PremiumHelper.getInstance().sendEvent(eventName, event)
        }
    }
}
