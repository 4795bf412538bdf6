package com.melvovio.isubway.app

import com.melvovio.isubway.map.MapFragment

/** Redraws the home screen's map fragment, when one is shown, for the current route selection. */
class MapController(private val home: HomeActivity) {
    fun update(selection: Any?, animate: Boolean) {
        val fragment = home.supportFragmentManager.fragments.firstOrNull { it is MapFragment } as MapFragment?
        if (fragment != null && fragment.isAdded) {
            fragment.onFromOrToChanged()
        }
    }
}
