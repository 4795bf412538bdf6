/*
 * Feeds each value from the delegate's flow to PremiumEventCollector in mode 0, the UiEvent
 * branch.
 */
package app.premium

import com.zipoapps.premium.delegate.PremiumUiDelegate

suspend fun observeOffers(premiumUiDelegate: PremiumUiDelegate) {
    premiumUiDelegate.c.a().collect(PremiumEventCollector(premiumUiDelegate, 0))
}
