package app.route

import android.view.ViewTreeObserver
import app.settings.SettingsFragment

/**
 * Places the settings screen's floating buttons again once the first layout pass has measured
 * them; it then stops listening, since placing them lays the screen out again.
 */
class ScrollTopLayoutListener(val fragment: SettingsFragment, val kind: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        fragment.scrollTopButton?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        fragment.layoutButtons()
    }
}
