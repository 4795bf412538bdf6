// Stand-in for the premium-helper SDK's offers and purchase flow. The store can't be reached here: a sku has
// product details only when a test adds them, and a purchase ends "not purchased" unless a test added an owned
// purchase of that sku to PremiumHelper.ownedPurchases.
package com.zipoapps.premiumhelper.toto

import android.app.Activity
import app.offers.OfferResult
import app.offers.OffersLoaded
import billing.PurchaseResult
import com.android.billingclient.api.ProductDetails
import com.zipoapps.premiumhelper.PremiumHelper
import kotlinx.coroutines.flow.MutableStateFlow

class TotoFeature(private val helper: PremiumHelper) {
    @JvmField
    val productDetails = HashMap<String, ProductDetails>()
    var activeOffer: TotoOffer? = null
    /** The result of the last purchase flow (null before the first). */
    val offerState = MutableStateFlow<PurchaseResult?>(null)

    fun loadOffer(sku: String): Result<OfferResult> {
        val details = productDetails[sku] ?: return Result.failure(IllegalStateException("No product details for sku: $sku"))
        return Result.success(OffersLoaded(sku, details))
    }

    fun purchase(activity: Activity, offer: OfferResult) {
        val owned = helper.ownedPurchases.firstOrNull { offer.sku in it.products }
        if (owned != null) {
            helper.activePurchase = true
            helper.purchaseState.value = true
        }
        offerState.value = PurchaseResult(offer.sku, owned)
    }
}
