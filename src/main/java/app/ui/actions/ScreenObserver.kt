package app.ui.actions

import androidx.lifecycle.Observer
import app.settings.SettingsFragment

/** Places the settings screen's floating buttons again when the window insets change. */
class ScreenObserver(val fragment: SettingsFragment, val kind: Int) : Observer<Int> {
    override fun onChanged(value: Int?) {
        fragment.layoutButtons()
    }
}
