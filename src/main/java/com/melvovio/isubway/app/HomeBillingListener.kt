/*
 * Reacts to billing-state callbacks for the home screen, and only onPurchasesUpdated does more
 * than log. It hands a UI task to the activity, mirrors the subscription flag into IapStatus and
 * analytics user properties, then, while the activity is alive, builds one row that sums up the
 * subscription from stored preferences and the first purchase with a product. The row is inserted
 * through the content resolver at the URI from UpgradeUris, and permission or URI errors are
 * logged, not thrown.
 */
package com.melvovio.isubway.app

import analytics.Analytics
import android.content.ContentValues
import android.content.Context
import com.android.billingclient.api.Purchase
import com.melvovio.analytics.AnalyticsManager
import iap.IapStatus
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import app.subscription.Logger
import provider.UpgradeUris
import app.subscription.BillingStateListener
import app.subscription.SubscriptionHelper
import com.melvovio.isubway.R
import app.subscription.SubscriptionManager

class HomeBillingListener(@JvmField val homeActivity: HomeActivity) :
    BillingStateListener {
    /**
     * The error code is not used; each callback except onPurchasesUpdated only logs its own name.
     */
    public override fun onPurchaseError(errorCode: Int) {
        Logger.debug("HomeActivity", "onPurchaseError")
    }

    public override fun onBillingSetup() {
        Logger.debug("HomeActivity", "onBillingSetup")
    }

    public override fun onUserCancelled() {
        Logger.debug("HomeActivity", "onUserCancelled")
    }

    public override fun onPurchasesUpdated() {
        Logger.debug("HomeActivity", "onPurchasesUpdated")
        val uiTask = UiTaskRunnable(this, 1)
        val homeActivity = this.homeActivity
        // runOnUiThread runs the task at once when called on the main thread and otherwise queues
        // it, so it may run before or after the status updates below.
        homeActivity.runOnUiThread(uiTask)
        Logger.debug("a", "setIapStatus")
        val iapStatus = IapStatus.getInstance()
        iapStatus.active = Analytics.isSubscribed()

        val applicationContext = homeActivity.applicationContext
        Logger.debug("o", "updateFirebaseUserProperties")
        // User properties are updated only when an application context is available; the
        // subscriber type is sent for subscribers only.
        if (applicationContext != null) {
            val subscriberStatus: String =
                if (Analytics.isSubscribed()) "subscriber" else "non_subscriber"
            Logger.debug("o", "updateFirebaseUserProperties sub status [$subscriberStatus]")
            AnalyticsManager.getInstance().updateUserProperty("mxd_subscriber_status", subscriberStatus)
            if (Analytics.isSubscribed()) {
                Logger.debug("o", "updateFirebaseUserProperties sub type [premium]")
                AnalyticsManager.getInstance().updateUserProperty("mxd_subscriber_type", "premium")
            }
            val counters = applicationContext.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
            // The session count is sent as a string, "0" when the counter was never stored.
            AnalyticsManager.getInstance()
                .updateUserProperty(
                    "Sessions_since_install",
                    counters.getLong("numberOfSessions", 0L).toString()
                )
            Logger.debug("o", "updateFirebaseUserProperties done")
        }

        if (!homeActivity.isDestroyed) {
            SubscriptionHelper.getInstance()
            val hasLapsed: Boolean = homeActivity.getSharedPreferences("subprefs", Context.MODE_PRIVATE)
                .getBoolean("has_subscriber_lapsed", false)
            SubscriptionHelper.getInstance()
            // Mode 0 is the same as Context.MODE_PRIVATE; the trial flag is stored as 1 or 0 in
            // the row.
            val hadFreeTrial: Int =
                if (homeActivity.getSharedPreferences(
                        "subprefs",
                        0
                    ).getBoolean("known_free_trial", false)
                ) 1 else 0
            SubscriptionManager.getInstance()
            val isActive: Boolean = Analytics.isSubscribed()
            val subscriptionType: String? = SubscriptionManager.getInstance().getPlanType()
            var endTime: Long = 0
            var startTime: Long = 0
            var subscriptionName: String? = null
            // Only the first purchase with a product fills name, start and end: endTime becomes
            // purchaseTime plus duration, which is non-zero for any positive purchase time, so
            // later purchases fail the endTime == 0L test.
            for (item in SubscriptionManager.getInstance().purchases as List<*>) {
                val purchase = item as Purchase
                if (endTime == 0L && purchase.products.size > 0) {
                    subscriptionName = purchase.products[0]
                    startTime = purchase.purchaseTime
                    SubscriptionManager.getInstance()
                    val products = purchase.products
                    // endtime calculator: subscription length by product id
                    val duration: Long
                    if (products.size > 0) {
                        val sku = products[0]
                        // Durations are keyed by the first product id: 7, 30, 90 or 365 days for
                        // timed ids and Long.MAX_VALUE for lifetime ids; an unknown id gives 0, so
                        // the end time equals the purchase time.
                        val durations = HashMap<String, Long>()
                        val days = TimeUnit.DAYS
                        durations.put("standard_weekly", days.toMillis(7L))
                        durations.put("standard_monthly", days.toMillis(30L))
                        durations.put("v2_monthly", days.toMillis(30L))
                        durations.put("standard_quarterly", days.toMillis(90L))
                        durations.put("standard_annually", days.toMillis(365L))
                        durations.put("v2_annual", days.toMillis(365L))
                        durations.put("melvovio_annual", days.toMillis(365L))
                        durations.put("ads_only_yearly", days.toMillis(365L))
                        durations.put("melvovio_annual", days.toMillis(365L))
                        durations.put("melvovio_monthly", days.toMillis(30L))
                        durations.put("melvovio", days.toMillis(365L))
                        val lifetime = Long.MAX_VALUE
                        durations.put("lifetime_subscription", lifetime)
                        durations.put("remove_ads", lifetime)
                        durations.put("first_last", lifetime)
                        durations.put("tube_exits", lifetime)
                        durations.put("lifetime_saver", lifetime)
                        durations.put("discount_lifetime_saver", lifetime)
                        durations.put("lifetime_migrated", lifetime)
                        val knownDuration = durations[sku]
                        duration = knownDuration ?: 0L
                    } else {
                        duration = 0L
                    }
                    // lifetime products must not overflow into a negative end time
                    endTime = if (duration > Long.MAX_VALUE - purchase.purchaseTime) {
                        Long.MAX_VALUE
                    } else {
                        purchase.purchaseTime + duration
                    }
                }
            }
            Logger.debug("UpgradeProvider", "Save to content provider")
            val values: ContentValues = ContentValues()
            with(values) {
                put("package_name", homeActivity.packageName)
                put("app_name", homeActivity.getString(R.string.app_name))
                put("sps_city", homeActivity.getString(R.string.map_city))
                // Active takes precedence over lapsed: 1 when subscribed, else 2 when lapsed, else
                // 0.
                put("status", if (isActive) 1 else if (hasLapsed) 2 else 0)
                // Name and type are null when no purchase matched or no plan type is known.
                put("name", subscriptionName)
                put("had_trial", hadFreeTrial)
                put("type", subscriptionType)
                put("endtime", endTime)
                put("starttime", startTime)
            }
            val uri = UpgradeUris.getContentUri(homeActivity)
            // A null URI skips the insert; only SecurityException and IllegalArgumentException are
            // caught, so any other exception from insert reaches the caller.
            try {
                if (uri != null) {
                    homeActivity.contentResolver.insert(uri, values)
                }
                Logger.debug("UpgradeProvider", "Save to content provider success")
            } catch (e: SecurityException) { // not granted permission
                Logger.error("UpgradeProvider", "Permission denied. You cannot insert into this database", e)
            } catch (e: IllegalArgumentException) { // bad URI
                Logger.error("UpgradeProvider", "Unknown URI: $uri", e)
            }
        }

        // The SKU list fetch (getListOfAvailableSubscriptions) is in leftout/, see README.
    }
}
