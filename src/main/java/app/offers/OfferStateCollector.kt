package app.offers

import app.core2.OnboardingFlow
import app.subscription.BillingStateListener
import app.subscription.SubscriptionManager
import billing.PurchaseResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Kind 9: the purchase result of the paywall's offer. The registered billing listeners (the paywall, the home
 * screen) are told that purchases changed; a purchase closes the flow.
 */
class OfferStateCollector(private val onboardingFlow: OnboardingFlow, private val kind: Int) : FlowCollector<PurchaseResult> {
    override suspend fun emit(value: PurchaseResult) {
        val manager = SubscriptionManager.getInstance()
        val listeners = synchronized(manager.listeners) { ArrayList(manager.listeners) }
        for (listener in listeners) {
            (listener as BillingStateListener).onPurchasesUpdated()
        }
        if (value.purchase != null) {
            onboardingFlow.finish(value)
        }
    }
}
