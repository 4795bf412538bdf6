package com.melvovio.isubway.app

import app.subscription.Logger
import screen.ScreenReceiver

/** Told when the screen turns on or off while the home screen is registered for it. */
class ScreenStateListener(private val home: HomeActivity) : ScreenReceiver.Listener {
    override fun onScreenStateChanged(on: Boolean) {
        Logger.debug("HomeActivity", "screen on [$on]")
        if (on && !home.isSplashPending) home.updateAdBanner()
    }
}
