/*
 * Passes each change of the observed value to the home screen update chosen by the kind fixed at
 * construction. Several kinds share one update, and a kind with no case is only logged.
 */
package com.melvovio.isubway.app

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.subscription.Logger
import com.melvovio.isubway.R

/** Observes one of the home screen's LiveData (kind) and updates the screen for it. */
class LiveDataObserver(private val home: HomeActivity, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0, 1 -> home.updateBottomFragment()
            2, 3, 13, 14 -> home.updateTopHeight()
            6 -> home.updateFromToHint()
            // Only a value equal to true shows the search; false, null or any other value hides
            // it.
            7 -> home.setSearchVisibility(if (value == true) View.VISIBLE else View.GONE)
            9, 12 -> home.updateAdvertMargin()
            10 -> home.setSearchMargin()
            11 -> {
                home.updateTitle()
                home.updateBackCallback()
            }
            // A null value clears the counter text, and nothing is set if the view is not found.
            18 -> home.findViewById<TextView>(R.id.remaining_popups)?.text = value?.toString() ?: ""
            else -> Logger.debug("HomeActivity", "observed [$kind] $value")
        }
    }
}
