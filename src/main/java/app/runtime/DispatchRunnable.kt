package app.runtime

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.billing.BaseSubscriptionFragment
import app.subscription.BillingStateListener
import app.billing.BillingLogger
import app.analytics.FirebaseClient
import app.departures.DeparturesTimerTask
import app.departures.StationFragment
import app.routing.RouteSelection
import app.routing.RoutingViewModel
import app.subscription.BillingManager
import app.subscription.FreeTrialController
import app.subscription.Logger2
import app.subscription.OverlayViews
import app.subscription.QueryPurchasesBlock
import app.subscription.SubscriptionFragment
import app.subscription.SubscriptionManager
import app.ui.actions.ReadyFragment
import com.android.billingclient.api.ProductDetails
import com.melvovio.isubway.onboarding.OnboardingManager
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity
import config.ConfigManager

/**
 * One Runnable type for many posted tasks: kind selects the branch, and target must be the type
 * that branch casts to or run throws ClassCastException.
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    /**
     * A plain lambda is kind 0, which simply invokes it.
     */
    constructor(target: () -> Unit) : this(target, 0)

    override fun run() {
        when (kind) {
            0 -> (target as () -> Unit)()
            2 -> {
                val c: Fragment = target as ReadyFragment
                val yesPaywall = Bundle()
                yesPaywall.putBoolean("after_subscription_fail", false)
                OnboardingManager.getInstance().saveSeen(c.activity, false)
                val helper = PremiumHelper.getInstance()
                val activity: FragmentActivity = c.requireActivity()
                helper.setIntroComplete(true)
                activity.startActivity(Intent(activity, helper.configuration.mainActivityClass))
                // Finishing after starting the next screen removes this activity from the back
                // stack.
                activity.finish()
            }
            8 -> {
                val c = (target as DeparturesTimerTask).fragment as StationFragment
                if (c.context != null && !c.isDetached) {
                    // Whole minutes since the last update, rounded down: 150000 ms gives 2, and
                    // under 60000 ms gives 0, which shows the other text.
                    val minutes: Long = (System.currentTimeMillis() - (c.viewModel.getLastUpdateTime().value as Long)) / 60000L
                    Logger2.debug("j", "departures refresh timer = $minutes")
                    if (minutes > 0L) {
                        c.updateText.text = c.getString(2131952404, minutes)
                    } else {
                        c.updateText.text = c.getString(2131951790)
                    }
                } else {
                    // Once the fragment has no context or is detached, the timer's cancelled tasks
                    // are purged instead of updating the text.
                    try {
                        c.timer.purge()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            9 -> {
                val billing = target as BillingManager
                val wrapper = billing.listenerWrapper
                BillingLogger.log("d", "onBillingClientSetupFinished [true]")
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
                c.onSuccess()
                val fragment = c.subscriptionFragment
                if (fragment != null) {
                    val paywallDogetParams = Bundle()
                    paywallDogetParams.putString("product", "12M_FT")
                    SubscriptionManager.getInstance()
                    SubscriptionManager.getInstance()
                    if (SubscriptionManager.source != "") {
                        SubscriptionManager.getInstance()
                        paywallDogetParams.putString("source", SubscriptionManager.source)
                    }
                    SubscriptionManager.getInstance()
                    if (SubscriptionManager.extras != null) {
                        SubscriptionManager.getInstance()
                        paywallDogetParams.putAll(SubscriptionManager.extras)
                    }

                    FirebaseClient.logEvent("Sub_PurchaseScreen_SubSuccess")
                    FirebaseClient.logUserEvent("Sub_User_Status_Changed")
                    if (fragment.dialog != null) {
                        fragment.dialog!!.dismiss()
                    }
                }
            }
            11 -> {
                val c: BaseSubscriptionFragment = target as SubscriptionFragment
                c.contentHeight = c.contentView.height
                c.updateLayout()
            }
            12 -> {
                val c = target as FreeTrialController
                val sk = c.offerSource.productDetails as ProductDetails?
                BillingLogger.log("E", "refreshButtons sku [$sk]")
                // With no product details, the trial container is hidden and the fallback is
                // shown.
                if (sk == null) {
                    BillingLogger.log("E", "refreshButtons but have no sku, can't offer user a free trial today")
                    c.container.visibility = 8
                    c.showFallback()
                } else {
                    c.container.visibility = 0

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
                        c.priceText.text = price
                        // billingPeriod is an ISO 8601 duration such as P1M or P1Y; periods not
                        // listed keep the monthly label.
                        val billingPlan: String = pricingPhaseList[pricingPhaseList.size - 1].billingPeriod
                        val x = c.priceText.context
                        // Label for the billing period, monthly unless the period is known
                        priceString = x.getString(2131952350)
                        when (billingPlan) {
                            "P1M" -> priceString = x.getString(2131952350)
                            "P3M" -> priceString = x.getString(2131952354)
                            "P6M" -> priceString = x.getString(2131952355)
                            "P1Y" -> priceString = x.getString(2131952360)
                            "P1W" -> priceString = x.getString(2131952357)
                        }

                        c.periodText.text = priceString
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            14 -> {
                val c = target as RoutingViewModel
                try {
                    Logger2.info("b", "calculateOfflineRoute execute async")
                    val result = ArrayList<Any>()
                    // A null route still posts an empty list, so observers always get a result
                    // unless an exception is thrown.
                    val route = c.getRoute(
                        (c.getSelection().value as RouteSelection).from!!,
                        (c.getSelection().value as RouteSelection).to!!
                    )
                    if (route != null) {
                        result.add(route)
                    }

                    Logger2.debug("b", "calculateOfflineRoute route = $route")
                    Logger2.info("b", "calculateOfflineRoute execute done, post result")
                    // postValue is used rather than setValue, so this can run off the main thread.
                    c.getPoints().postValue(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            15 -> (target as RecyclerView.LayoutManager).requestLayout()
            18 -> {
                // A CopyOnWriteArrayList lets listeners change while it is iterated; null entries
                // are skipped.
                for (callback in (target as ConfigManager).listeners) {
                    callback?.onUpdated()
                }
            }
            20 -> (target as PhDeleteAccountActivity).finish()
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
