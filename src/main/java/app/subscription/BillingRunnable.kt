package app.subscription

import analytics.Analytics
import android.os.Bundle
import android.util.Log
import android.view.View
import com.android.billingclient.api.ProductDetails

/**
 * The billing and paywall tasks that were kinds 9 to 12 of the merged app.runtime.DispatchRunnable,
 * under the same kind numbers: 9 billing set up (tell the listeners, query the owned purchases),
 * 10 purchase success on the paywall, 11 paywall relayout, 12 trial offer texts.
 */
class BillingRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            9 -> {
                val billing = target as BillingManager
                val wrapper = billing.listenerWrapper
                Logger.log("d", "onBillingClientSetupFinished [true]")
                // The lock is held on the same list object, so listeners are not added or removed
                // while the loop runs.
                synchronized((wrapper.value as SubscriptionManager).listeners) {
                    for (listener in (wrapper.value as SubscriptionManager).listeners as List<BillingStateListener>) {
                        listener.onBillingSetup()
                    }
                }
                Log.d(BillingManager.TAG, "Setup successful. Querying inventory.")
                // Purchases are queried only after every listener has been told that setup
                // finished.
                QueryPurchasesBlock(billing).launchIn(billing.scope)
            }
            10 -> {
                val c = target as OverlayViews
                c.hideViews()
                val fragment = c.fragment
                if (fragment != null) {
                    val paywallDogetParams = Bundle()
                    paywallDogetParams.putString("product", "12M_FT")
                    SubscriptionManager.getInstance()
                    SubscriptionManager.getInstance()
                    if (SubscriptionManager.lastPlan != "") {
                        SubscriptionManager.getInstance()
                        paywallDogetParams.putString("source", SubscriptionManager.lastPlan)
                    }
                    SubscriptionManager.getInstance()
                    if (SubscriptionManager.savedState != null) {
                        SubscriptionManager.getInstance()
                        paywallDogetParams.putAll(SubscriptionManager.savedState)
                    }

                    Analytics.logEvent("Sub_PurchaseScreen_SubSuccess")
                    Analytics.logEvent("Sub_User_Status_Changed")
                    if (fragment.dialog != null) {
                        fragment.dialog!!.dismiss()
                    }
                }
            }
            11 -> {
                val c = target as SubscriptionFragment
                c.pageIndex = c.pager.height
                c.rebuildPages()
            }
            12 -> {
                val c = target as FreeTrialController
                val sk = c.trialState.productDetails as ProductDetails?
                Logger.log("E", "refreshButtons sku [$sk]")
                // With no product details, the trial container is hidden and the fallback is
                // shown.
                if (sk == null) {
                    Logger.log("E", "refreshButtons but have no sku, can't offer user a free trial today")
                    c.contentView.visibility = View.GONE
                    c.showFallback()
                } else {
                    c.contentView.visibility = View.VISIBLE

                    try {
                        // A null or empty offer list throws here; the catch below leaves the
                        // container visible with its old text.
                        val pd = sk.subscriptionOfferDetails!![0] as ProductDetails.SubscriptionOfferDetails
                        val pricingPhaseList = pd.pricingPhases.pricingPhaseList
                        // The price comes from the last pricing phase, the one that applies after
                        // any introductory phases.
                        val price: String = pricingPhaseList[pricingPhaseList.size - 1].formattedPrice
                        var priceString = c.titleText.context.getString(2131952383)
                        c.titleText.text = priceString
                        c.subtitleText.text = price
                        // billingPeriod is an ISO 8601 duration such as P1M or P1Y; periods not
                        // listed keep the monthly label.
                        val billingPlan: String = pricingPhaseList[pricingPhaseList.size - 1].billingPeriod
                        val x = c.subtitleText.context
                        // Label for the billing period, monthly unless the period is known
                        priceString = x.getString(2131952350)
                        when (billingPlan) {
                            "P1M" -> priceString = x.getString(2131952350)
                            "P3M" -> priceString = x.getString(2131952354)
                            "P6M" -> priceString = x.getString(2131952355)
                            "P1Y" -> priceString = x.getString(2131952360)
                            "P1W" -> priceString = x.getString(2131952357)
                        }

                        c.footerText.text = priceString
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
