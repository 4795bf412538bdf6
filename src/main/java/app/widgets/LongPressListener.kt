package app.widgets

import android.view.View
import app.settings.SettingsFragment
import app.subscription.Logger

/** Long press on the settings logo: the first commit gives it no action, so it only logs and lets the press pass. */
class LongPressListener(val fragment: SettingsFragment, val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        Logger.log("h", "logo long press")
        return false
    }
}
