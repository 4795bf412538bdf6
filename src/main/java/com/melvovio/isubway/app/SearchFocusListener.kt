package com.melvovio.isubway.app

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Opens the search sheet when the search field gets the focus and hides it when the field loses it. */
class SearchFocusListener(private val home: HomeActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        home.viewModel.searchState().value = hasFocus
        if (hasFocus) home.fragmentNavigator.handler.post(BottomSheetTask(home.fragmentNavigator, 1))
        else home.searchSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
