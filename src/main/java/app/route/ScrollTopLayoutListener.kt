package app.route

import android.view.ViewTreeObserver
import app.settings.SettingsFragment

/** Places the settings screen's floating buttons again once a layout pass has measured them. */
class ScrollTopLayoutListener(val fragment: SettingsFragment, val kind: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        fragment.layoutButtons()
    }
}
