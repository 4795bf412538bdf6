package callbacks

import app.interstitial.InterstitialListener
import app.subscription.Logger

/**
 * Outcome of an interstitial that nothing waits for: each result is only logged, with the [source]
 * that asked for it (26: the minor interaction after the splash).
 */
class InterstitialCallback(private val source: Int) : InterstitialListener {
    override fun onInterstitialFailed() {
        Logger.debug("InterstitialCallback", "[$source] failed")
    }

    override fun onInterstitialDismissed() {
        Logger.debug("InterstitialCallback", "[$source] dismissed")
    }

    override fun onInterstitialShown() {
        Logger.debug("InterstitialCallback", "[$source] shown")
    }
}
