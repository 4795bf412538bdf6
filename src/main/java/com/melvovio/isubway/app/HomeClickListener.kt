/*
 * Passes a click on one of the home screen's views to HomeActivity, using the kind fixed at
 * construction. A kind outside 0 to 6 does nothing.
 */
package com.melvovio.isubway.app

import android.view.View
import android.view.inputmethod.InputMethodManager
import app.route.TimePickerDialogFragment
import androidx.core.view.GravityCompat

/**
 * The home screen's buttons (kind): 0 route, 1 back, 2 menu, 3 search card, 4 route options,
 * 5 clear route, 6 map overlay.
 */
class HomeClickListener(private val home: HomeActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> home.updateBottomFragment()
            1 -> home.handleBackPress()
            // !! throws NullPointerException if the navigator has no drawer layout yet. END is the
            // right-hand side in left-to-right layouts.
            2 -> home.fragmentNavigator.drawerLayout!!.openDrawer(GravityCompat.END)
            3 -> home.searchInput.requestFocus()
            4 -> TimePickerDialogFragment().show(home.supportFragmentManager, "timepicker")
            5 -> home.routeViewModel.resetSelection()
            6 -> {
                home.searchInput.clearFocus()
                val input = home.getSystemService(InputMethodManager::class.java)
                // The window token comes from the clicked view, and a missing input service is
                // skipped.
                input?.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }
}
