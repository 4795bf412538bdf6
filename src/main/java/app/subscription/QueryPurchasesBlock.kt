package app.subscription

import android.util.Log
import com.android.billingclient.api.Purchase
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.util.PHResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class QueryPurchasesBlock(private val helper: BillingManager) {
    suspend operator fun invoke() {
        val queryPurchases = PremiumHelper.getInstance().queryPurchases()
        // Only PURCHASED entries reach handlePurchase; purchases in any other state are dropped.
        // On a Failure result the error is only logged and nothing is retried.
        (queryPurchases as? PHResult.Success)?.value?.let { purchases ->
            purchases
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .forEach { helper.handlePurchase(it) }
            // The purchases-queried step (moved from kind 8 of the merged SwitchDispatcher, in leftout/):
            // the manager takes the verified purchases, is ready and tells its listeners.
            val mgr = helper.listenerWrapper.value as SubscriptionManager
            Logger.log("d", "onPurchasesQueried size[" + helper.purchases.size + "]")
            for (p in helper.purchases) {
                Logger.log("d", "onPurchasesQueried [" + p.products + "] purchased")
            }

            // Add purchases to current subscription states
            if (mgr.purchases == null || (mgr.purchases as List<*>).size <= helper.purchases.size) {
                mgr.purchases = ArrayList(helper.purchases)
            }

            // Queries are now collected
            mgr.state = RequestState.STATE_READY

            // Notify all state listeners
            synchronized(mgr.listeners) {
                for (stateListener in mgr.listeners) {
                    (stateListener as BillingStateListener).onPurchasesUpdated()
                }
            }
        }
        when (queryPurchases) {
            is PHResult.Success -> Unit
            is PHResult.Failure ->
                Log.w(BillingManager.TAG, "queryPurchases Querying iap got an error: ${queryPurchases.error}")
        }
    }

    /** Starts the query in the given scope (the billing manager's). */
    fun launchIn(scope: CoroutineScope) = scope.launch { invoke() }
}
