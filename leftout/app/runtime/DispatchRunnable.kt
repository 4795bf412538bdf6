@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

// [lines 3-7 stand in src/main/java/app/runtime/DispatchRunnable.kt]
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.helper.widget.Carousel
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.Fragment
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
import app.map.MapUpdateCallback
import app.list.ListHost
import app.log.Logger
import app.maps.MapDownloadListenerHost
import app.maps.MapsDetailFragment
import app.maps.RouteItem
import app.maps.RouteSearcher
import config.ConfigManager
import app.push.TokenCallback
import app.route.RouteResult
import app.routing.RouteSelection
import app.routing.RoutingViewModel
import app.state.ChangeHost
import app.departures.DeparturesTimerTask
import app.departures.StationFragment
import app.task.TaskRunnable
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.views.RouteLoader
import app.views.ViewVisibilityTracker
import app.widget.AutoFitView
import com.android.billingclient.api.ProductDetails
import com.applovin.adview.AppLovinFullscreenActivity
import com.google.android.material.carousel.CarouselLayoutManager
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
// [lines 67-84 stand in src/main/java/app/runtime/DispatchRunnable.kt]
            1 -> {
                val c = target as MapUpdateCallback
                val task = TaskRunnable(c, 5)
                (c.eventCallback as ViewEventCallback).execute(task)
            }
            // [kind 2 stands in src/main/java/app/runtime/DispatchRunnable.kt]
            3 -> ((target as LocationListenerHost).presenter as RoutePresenterHost).controller.update()
            4 -> (target as AutoFitView).requestLayout()
            5 -> {
// [kinds 5 and 6 stand in src/main/java/app/runtime/DispatchRunnable.kt; the promo host part of kind 5 stays here]
                        val c = target as RouteSearcher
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
                // [lines 187-190 stand in src/main/java/app/runtime/DispatchRunnable.kt]
                    Logger.debug("j", "departures refresh timer = $minutes")
                    if (minutes > 0L) {
                        c.updateText.text = c.getString(2131952404, minutes)
                    } else {
                        c.updateText.text = c.getString(2131951790)
                    // [lines 196-200 stand in src/main/java/app/runtime/DispatchRunnable.kt]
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
                    // [5 lines stand in src/main/java/app/subscription/BillingRunnable.kt]
                val block = QueryPurchasesBlock(billing, null)
                CoroutineLauncher.launch(billing.scope, null, null, block, 3)
            // [4 lines stand in src/main/java/app/subscription/BillingRunnable.kt]
                val fragment = c.subscriptionFragment
                // [5 lines stand in src/main/java/app/subscription/BillingRunnable.kt]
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
                    // [6 lines stand in src/main/java/app/subscription/BillingRunnable.kt]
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
// [11 lines stand in src/main/java/app/subscription/BillingRunnable.kt]
                        c.priceText.text = price
                        // billingPeriod is an ISO 8601 duration such as P1M or P1Y; periods not
                        // listed keep the monthly label.
                        val billingPlan: String = pricingPhaseList[pricingPhaseList.size - 1].billingPeriod
                        val x = c.priceText.context
                        // [10 lines stand in src/main/java/app/subscription/BillingRunnable.kt]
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
                    // [10 lines stand in src/main/java/app/route/RouteRunnable.kt]
                    Logger.debug("b", "calculateOfflineRoute route = $route")
                    Logger.info("b", "calculateOfflineRoute execute done, post result")
                    // [6 lines stand in src/main/java/app/route/RouteRunnable.kt]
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
            // [lines 339-345 stand in src/main/java/app/runtime/DispatchRunnable.kt]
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
