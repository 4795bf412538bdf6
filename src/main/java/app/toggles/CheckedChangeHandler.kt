package app.toggles

import android.widget.CompoundButton
import app.settings.SettingsFragment
import com.melvovio.analytics.AnalyticsManager

/** The settings screen's analytics switch: stores the user's choice and turns collection on or off. */
class CheckedChangeHandler(val fragment: SettingsFragment, val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            AnalyticsManager.getInstance().optUserIn(fragment.activity)
        } else {
            AnalyticsManager.getInstance().optUserOut(fragment.activity)
        }
    }
}
