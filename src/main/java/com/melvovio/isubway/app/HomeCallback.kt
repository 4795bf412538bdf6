package com.melvovio.isubway.app

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.subscription.Logger
import io.reactivex.rxjava3.functions.Consumer

/**
 * Kinds 0 and 1: keeps the status and navigation bar heights of the view model in step with the
 * window insets. Kind 2: told when the splash has gone.
 */
class HomeCallback(private val home: HomeActivity, private val kind: Int) : OnApplyWindowInsetsListener, Consumer<Any> {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Equal values are not set again, since LiveData tells its observers on every set.
        if (home.viewModel.statusBarHeight().value != bars.top) home.viewModel.statusBarHeight().value = bars.top
        if (home.viewModel.navigationBarHeight().value != bars.bottom) home.viewModel.navigationBarHeight().value = bars.bottom
        return insets
    }

    override fun accept(value: Any) {
        Logger.debug("HomeActivity", "splash revealed [$kind]")
    }
}
