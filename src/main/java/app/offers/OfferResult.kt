package app.offers

import com.android.billingclient.api.ProductDetails

/** What loading one sku's offer gave: the store's details, or a failure. */
sealed class OfferResult(val sku: String)

class OffersLoaded(sku: String, val offer: ProductDetails) : OfferResult(sku)

class OffersFailure(sku: String) : OfferResult(sku)
