/*
 * Ad lifecycle hooks that do nothing by default; subclasses override only needed events.
 */
package ads

import errors.AdError2

open class AdCallback(val delayMillis: Long = 0L) {
    open fun onAdLoaded() {

    }

    open fun onAdClicked() {

    }

    open fun onAdFailedToLoad(error: AdError2) {

    }

    open fun onAdOpened() {

    }

    open fun onAdClosed() {

    }
}
