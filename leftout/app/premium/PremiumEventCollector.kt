/*
 * Handles collected flow values in one of two ways chosen by mode. Mode 0 treats each value as a
 * UiEvent and passes a close or a show, with the shown value, to the delegate's d member. Any
 * other mode treats each value as a NavAction and either opens a new activity while finishing the
 * current one, or only finishes the current one.
 */
package app.premium

import android.content.Intent
import androidx.activity.ComponentActivity
import app.events.CloseEvent
import app.events.CloseScreen
import app.events.NavAction
import app.events.OpenScreen
import app.events.ShowEvent
import app.events.UiEvent
import com.zipoapps.premium.delegate.PremiumUiDelegate
import kotlinx.coroutines.flow.FlowCollector

class PremiumEventCollector(val delegate: PremiumUiDelegate, val mode: Int) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // A value of another type throws ClassCastException here, which ends the
                // collecting flow.
                when (val uiEvent = value as UiEvent) {
                    is CloseEvent -> delegate.d.b()
                    is ShowEvent -> delegate.d.a(uiEvent.value)
                }
            }
            else -> {
                when (val navAction = value as NavAction) {
                    is OpenScreen -> {
                        val intent = Intent(delegate.b, navAction.activityClass)
                        val componentActivity: ComponentActivity = delegate.b
                        componentActivity.startActivity(intent)
                        // Finishing right after startActivity replaces the current screen rather
                        // than leaving it under the new one.
                        componentActivity.finish()
                    }
                    CloseScreen -> delegate.b.finish()
                }
            }
        }
    }
}
