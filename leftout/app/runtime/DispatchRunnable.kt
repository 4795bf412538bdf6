@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.runtime

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.helper.widget.Carousel
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.room.InvalidationTracker
import androidx.work.CoroutineWorker
import androidx.work.multiprocess.RemoteCoroutineWorker
import app.analytics.FirebaseClient
import app.billing.BaseSubscriptionFragment
import app.billing.BillingListener
import app.billing.BillingLogger
import app.subscription.BillingManager
import app.subscription.FreeTrialController
import app.subscription.OverlayViews
import app.subscription.QueryPurchasesBlock
import app.subscription.SubscriptionFragment
import app.subscription.SubscriptionManager
import app.change.ChangeListenerHost
import app.coroutines.CoroutineLauncher
import app.download.DownloadCenter
import app.event.ViewEventCallback
import app.imagery.LocationListenerHost
import app.imagery.RoutePresenterHost
import app.json.JsonHelper
import app.keys.ConfigKeys
import app.map.MapUpdateCallback
import app.list.ListHost
import app.log.Logger
import app.maps.MapDownloadListenerHost
import app.maps.MapsDetailFragment
import app.maps.RouteItem
import app.maps.RouteSearcher
import app.premium.HelperLocator
import config.ConfigManager
import T3.TokenCallback
import app.route.RouteResult
import app.routing.RouteSelection
import app.routing.RoutingViewModel
import app.state.ChangeHost
import app.departures.DeparturesTimerTask
import app.departures.StationFragment
import app.task.TaskRunnable
import app.ui.ConfigManagerHost
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.views.RouteLoader
import app.views.ViewVisibilityTracker
import app.widget.AutoFitView
import com.android.billingclient.api.ProductDetails
import com.applovin.adview.AppLovinFullscreenActivity
import com.google.android.material.carousel.CarouselLayoutManager
import com.melvovio.isubway.onboarding.OnboardingManager
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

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
            1 -> {
                val c = target as MapUpdateCallback
                val task = TaskRunnable(c, 5)
                (c.eventCallback as ViewEventCallback).execute(task)
            }
            2 -> {
                val c: Fragment = target as ConfigManagerHost
                val yesPaywall = Bundle()
                yesPaywall.putBoolean("after_subscription_fail", false)
                OnboardingManager.getInstance().complete(c.activity, false)
                val helper = HelperLocator.get()
                val activity: FragmentActivity = c.requireActivity()
                helper.d_2.n("intro_complete", true)
                val showStartLikePro = ConfigKeys.PH_SHOW_START_LIKE_PRO_AFTER_INTRO
                val configuration = helper.i
                if (configuration.get(showStartLikePro) as Boolean && helper.i()) {
                    activity.startActivity(helper.G.u(activity))
                } else {
                    activity.startActivity(Intent(activity, configuration.appConfig.mainActivityClass))
                }
                // Finishing after starting the next screen removes this activity from the back
                // stack.
                activity.finish()
            }
            3 -> ((target as LocationListenerHost).presenter as RoutePresenterHost).controller.update()
            4 -> (target as AutoFitView).requestLayout()
            5 -> {
                val c = target as RouteSearcher
                val items = c.items
                // With no items or no context, nothing is cleared or rebuilt.
                if (items != null) {
                    val context = c.context
                    if (context != null) {
                        // The old entries are cleared before the list is rebuilt from remote
                        // config.
                        items.clear()
                        val extraMapsInfo = (ConfigManager.getInstance().remoteConfig).getString("extra_maps_info")
                        val list = ArrayList<RouteItem>()
                        val array: JSONArray? = JsonHelper.parseArray(context, extraMapsInfo)
                        // If the config does not parse, the list stays empty and the promo is
                        // hidden below.
                        if (array != null) {
                            for (index in 0 until array.length()) {
                                val item: JSONObject = array.optJSONObject(index)
                                var title = item.optString("title")
                                // Known mode titles are matched ignoring case and replaced by
                                // string resources; any other title is kept as it is.
                                if (title.equals("subway", ignoreCase = true)) {
                                    title = context.getString(2131952330)
                                } else if (title.equals("metro", ignoreCase = true)) {
                                    title = context.getString(2131951933)
                                } else if (title.equals("train", ignoreCase = true)) {
                                    title = context.getString(2131952375)
                                } else if (title.equals("commuter rail", ignoreCase = true)) {
                                    title = context.getString(2131951769)
                                } else if (title.equals("rail", ignoreCase = true)) {
                                    title = context.getString(2131952216)
                                } else if (title.equals("ferry", ignoreCase = true)) {
                                    title = context.getString(2131951826)
                                } else if (title.equals("bus", ignoreCase = true)) {
                                    title = context.getString(2131951723)
                                }
                                list.add(
                                    RouteItem(
                                        title, item.optString("icon_url"),
                                        item.optString("thumbnail_url"), item.optString("download_url"),
                                        item.optString("analytics_parameter_value")
                                    )
                                )
                            }
                        }

                        c.items = list
                        c.notifyDataSetChanged()
                        val host = c.mapsHost
                        if (host != null) {
                            // The promo is shown (0 is View.VISIBLE) only when the adapter has
                            // items and the user is not subscribed; otherwise it is hidden (8 is
                            // View.GONE).
                            if (host.mapsAdapter.items!!.size != 0 && !(host.viewModel.isSubscribed().value as Boolean)) {
                                host.promoView.visibility = 0
                            } else {
                                host.promoView.visibility = 8
                            }
                        }
                    }
                }
            }
            6 -> {
                val c = target as MapDownloadListenerHost
                DownloadCenter.instance.manager.listeners.add(c)
            }
            7 -> {
                val c: Fragment = target as MapsDetailFragment
                // The fragment may already be detached, and then there is no activity to go back
                // from.
                if (c.activity != null) {
                    c.activity!!.onBackPressed()
                }
            }
            8 -> {
                val c = (target as DeparturesTimerTask).fragment as StationFragment
                if (c.context != null && !c.isDetached) {
                    // Whole minutes since the last update, rounded down: 150000 ms gives 2, and
                    // under 60000 ms gives 0, which shows the other text.
                    val minutes: Long = (System.currentTimeMillis() - (c.viewModel.getLastUpdateTime().value as Long)) / 60000L
                    Logger.debug("j", "departures refresh timer = $minutes")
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
                    for (listener in (wrapper.value as SubscriptionManager).listeners as List<BillingListener>) {
                        listener.onSetupFinished()
                    }
                }
                Log.d(BillingManager.TAG, "Setup successful. Querying inventory.")
                // Purchases are queried only after every listener has been told that setup
                // finished.
                val block = QueryPurchasesBlock(billing, null)
                CoroutineLauncher.launch(billing.scope, null, null, block, 3)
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
            13 -> (target as ChangeListenerHost).listener.onChanged()
            14 -> {
                val c = target as RoutingViewModel
                try {
                    Logger.info("b", "calculateOfflineRoute execute async")
                    val result = ArrayList<RouteResult>()
                    // A null route still posts an empty list, so observers always get a result
                    // unless an exception is thrown.
                    val route = c.getRoute(
                        (c.getSelection().value as RouteSelection).from!!,
                        (c.getSelection().value as RouteSelection).to!!
                    )
                    if (route != null) {
                        result.add(route)
                    }

                    Logger.debug("b", "calculateOfflineRoute route = $route")
                    Logger.info("b", "calculateOfflineRoute execute done, post result")
                    // postValue is used rather than setValue, so this can run off the main thread.
                    c.getPoints().postValue(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            15 -> (target as CarouselLayoutManager).requestLayout()
            16 -> {
                val c = target as RouteLoader
                for (v in c.children) {
                    com.bumptech.glide.d.T(c.releaseViewVisitor, v)
                }
                c.removeAllViews()
            }
            17 -> {
                val c = target as ViewVisibilityTracker
                val iterator = (c.listeners.items as ArrayList<*>).iterator()
                if (iterator.hasNext()) {
                    throw androidx.viewpager.widget.a_2.h(iterator)
                }
                c.scheduled = false
            }
            18 -> {
                // A CopyOnWriteArrayList lets listeners change while it is iterated; null entries
                // are skipped.
                for (callback in (target as ConfigManager).listeners) {
                    callback?.onUpdated()
                }
            }
            19 -> {
                val c = target as ChangeHost
                // The update runs only if one is pending, and the flag is cleared either way, so
                // several posts lead to one update.
                if (c.pending) {
                    c.update(c.value, true)
                }
                c.pending = false
            }
            20 -> (target as PhDeleteAccountActivity).finish()
            21 -> Carousel.a(target as Carousel)
            22 -> DefaultSpecialEffectsController.g(target as java.util.ArrayList<*>)
            23 -> Fragment.k(target as Fragment)
            24 -> (target as InvalidationTracker).onAutoCloseCallback()
            25 -> CoroutineWorker.a(target as CoroutineWorker)
            26 -> RemoteCoroutineWorker.b(target as RemoteCoroutineWorker)
            27 -> {
                val v = target as View
                // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                ContextCompat.getSystemService(v.context, InputMethodManager::class.java)!!.showSoftInput(v, 1)
            }
            28 -> {
                val c = target as ListHost
                // The content is hidden while the adapter is empty.
                c.contentView.visibility = if (c.listAdapter.itemCount != 0) View.VISIBLE else View.GONE
            }
            else -> AppLovinFullscreenActivity.b(target as AppLovinFullscreenActivity)
        }
    }

}
