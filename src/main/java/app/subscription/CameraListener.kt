package app.subscription

import com.android.billingclient.api.ProductDetails

/** The paywall's host activity; the buy button's fade hands it the chosen product details. */
interface CameraListener {
    fun startPurchase(productDetails: ProductDetails?)
}
