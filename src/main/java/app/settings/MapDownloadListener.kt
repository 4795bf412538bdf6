package app.settings

import android.view.ViewTreeObserver
import app.home.DrawerLockController

/** Keeps the side drawer locked while the settings list scrolls. */
class MapDownloadListener(val fragment: SettingsFragment) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        DrawerLockController.startCountdown(fragment.viewLifecycleOwner)
    }
}
