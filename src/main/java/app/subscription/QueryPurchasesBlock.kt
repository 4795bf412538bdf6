package app.subscription

import android.util.Log
import com.android.billingclient.api.Purchase
import com.zipoapps.premiumhelper.PremiumHelper

class QueryPurchasesBlock(private val helper: BillingManager) {
    suspend operator fun invoke() {
        val queryPurchases = PremiumHelper.getInstance().v.k()
        // Only PURCHASED entries reach handlePurchase; purchases in any other state are dropped.
        // On a w_2 result the error is only logged and nothing is retried.
        queryPurchases.onSuccess { purchases ->
            purchases
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .forEach { helper.handlePurchase(it) }
        }
        when (queryPurchases) {
            is com.zipoapps.premiumhelper.util.x_2 -> Unit
            is com.zipoapps.premiumhelper.util.w_2 ->
                Log.w(BillingManager.TAG, "queryPurchases Querying iap got an error: ${queryPurchases.b}")
        }
    }
}
