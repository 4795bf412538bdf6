package app.ui.actions

import androidx.activity.OnBackPressedCallback

/** Swallows the back button while a start screen (kind 0 onboarding, 1 splash) must not be left. */
class BackPressHandler(enabled: Boolean, private val kind: Int) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
    }
}
