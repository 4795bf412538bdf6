package com.melvovio.isubway.app

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Passes a bottom sheet's slide and state on. Kinds 0-3 are the search, route, station and info
 * sheets of the home screen; the navigator's one clears its dismissing flag once the info sheet
 * has collapsed.
 */
class SheetCallback private constructor(
    private val home: HomeActivity?,
    private val navigator: AppActivityHolder?,
    @JvmField val tag: String
) : BottomSheetBehavior.BottomSheetCallback() {
    private var kind = -1

    constructor(home: HomeActivity, kind: Int) : this(home, null, arrayOf("search", "route", "station", "info")[kind]) {
        this.kind = kind
    }

    constructor(navigator: AppActivityHolder) : this(null, navigator, "navigator")

    override fun onSlide(view: View, offset: Float) {
        val home = home ?: return
        when (kind) {
            1 -> home.viewModel.routeSheetOffset().value = offset
            2 -> home.viewModel.stationSheetOffset().value = offset
        }
        if (kind == 1 || kind == 2) home.onBottomSheetSlide(offset)
    }

    override fun onStateChanged(view: View, state: Int) {
        if (navigator != null) {
            if (state == BottomSheetBehavior.STATE_COLLAPSED) navigator.dismissing = false
            return
        }
        if (kind == 2) home!!.viewModel.stationSheetState().value = state
    }
}
