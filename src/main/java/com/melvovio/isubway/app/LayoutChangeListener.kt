package com.melvovio.isubway.app

import android.view.View

/** Layout changes of the home screen (kind): 0 the banner, 1 the search card, 2 the whole screen. */
class LayoutChangeListener(private val home: HomeActivity, private val kind: Int) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (bottom - top == oldBottom - oldTop) return
        when (kind) {
            0 -> home.viewModel.bannerHeight().value = bottom - top
            1 -> home.updateTopHeight()
            2 -> home.viewModel.layoutChanges().value = bottom - top
        }
    }
}
