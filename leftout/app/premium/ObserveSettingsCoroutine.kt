/*
 * Feeds each value from the delegate's flow to PremiumEventCollector in mode 1, the NavAction
 * branch.
 */
package app.premium

import com.zipoapps.premium.delegate.PremiumUiDelegate

suspend fun observeSettings(premiumUiDelegate: PremiumUiDelegate) {
    premiumUiDelegate.c.b().collect(PremiumEventCollector(premiumUiDelegate, 1))
}
