package com.melvovio.isubway.app

import android.view.View

/** Opens the search sheet when the search field gets the focus. */
class SearchFocusListener(private val home: HomeActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        home.viewModel.searchState().value = hasFocus
        if (hasFocus) home.fragmentNavigator.handler.post(BottomSheetTask(home.fragmentNavigator, 1))
    }
}
