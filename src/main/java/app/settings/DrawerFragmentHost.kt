package app.settings

import android.view.View
import androidx.fragment.app.Fragment
import app.home.DrawerLockController

/** Keeps the side drawer locked while the fragment's content scrolls (unlocked 500 ms after the last scroll). */
class DrawerFragmentHost(val fragment: Fragment, val kind: Int) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        DrawerLockController.startCountdown(fragment.viewLifecycleOwner)
    }
}
