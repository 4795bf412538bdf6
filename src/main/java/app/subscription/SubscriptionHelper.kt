/*
 * Keeps a lazily created singleton that holds the current home activity, plus static helpers.
 * These helpers write subscription facts to the "subprefs" shared preferences and open the premium
 * offering. For a subscribed user, saveUserSubscriptionState looks for the annual product in the
 * billing manager's purchases and then in the manager's own list. It records a free-trial flag if
 * that product is found, and stamps the active date. For a user who is not subscribed, it records
 * a lapse only on the change from subscribed to lapsed. Every write uses apply(), so the values
 * are committed asynchronously.
 */
package app.subscription

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import analytics.Analytics
import com.android.billingclient.api.Purchase
import com.melvovio.isubway.app.HomeActivity
import com.zipoapps.premiumhelper.PremiumHelper

class SubscriptionHelper {
    @JvmField
    var activity: HomeActivity? = null
    companion object {
        @JvmField
        var instance: SubscriptionHelper? = null

        @JvmStatic
        fun getInstance(): SubscriptionHelper {
            if(instance==null) {
                instance = SubscriptionHelper()
            }
            return instance!!
        }

        @JvmStatic
        fun saveLastViewTime(context:Context) {
            Logger.debug("H", "saveUserSeenSubscriptionPages")
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("subprefs", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putLong("last_view", System.currentTimeMillis())
            editor.apply()
        }

        @JvmStatic
        fun saveUserSubscriptionState(context:Context) {
            if (Analytics.isSubscribed()) {
                Logger.debug("H", "saveUserSubscriptionState user subscribed")
                var isYearly = false
                val subscriptionManager = SubscriptionManager.getInstance()
                val billingManager = subscriptionManager.billing
                // Stops at the first purchase whose products include the annual id. The manager's
                // list is checked only if no match is found here.
                for (p in billingManager.purchases) {
                    val purchases = p.getProducts()
                    if (purchases.contains(
                            "melvovio_annual"
                        )
                    ) {
                        isYearly = true
                        break
                    }
                }
                if (!isYearly) {
                    // A null list is skipped, so only the billing manager's purchases count.
                    val knownPurchases = subscriptionManager.purchases as List<Purchase>?
                    if (knownPurchases != null) {
                        for (p in knownPurchases) {
                            if (p.getProducts().contains("melvovio_annual")) {
                                isYearly = true
                                break
                            }
                        }
                    }
                }

                // The flag is only ever written as true. A subscriber without the annual product
                // leaves any earlier value unchanged.
                if (isYearly) {
                    Logger.debug("H", "saveUserHasHadFreeTrial")
                    val sharedPreferences: SharedPreferences =
                        context.getSharedPreferences(
                            "subprefs",
                            Context.MODE_PRIVATE
                        )
                    val editor: SharedPreferences.Editor = sharedPreferences.edit()
                    editor.putBoolean("known_free_trial", true)
                    editor.apply()
                }

                Logger.debug("H", "saveUserCurrentlyKnownSubscriberDate")
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(
                    "subprefs",
                    Context.MODE_PRIVATE
                )
                val editor: SharedPreferences.Editor = sharedPreferences.edit()
                editor.putLong(
                    "known_active_sub_date",
                    System.currentTimeMillis()
                )
                // Marks the user as a past subscriber and clears any lapse, so a later
                // unsubscribed call can record a new lapse.
                editor.putBoolean("has_subscribed_before", true)
                editor.putBoolean("has_subscriber_lapsed", false)
                editor.apply()
            } else {
                Logger.debug("H", "saveUserSubscriptionState user not subscribed")
                // Fires only on the change from subscribed to lapsed: has_subscribed_before true
                // and has_subscriber_lapsed false. Once marked, further unsubscribed calls do
                // nothing until a subscribed call resets the flag, so the event is logged once per
                // lapse.
                if (context.getSharedPreferences(
                        "subprefs",
                        Context.MODE_PRIVATE
                    )
                        .getBoolean("has_subscribed_before", false)
                    &&
                    !context.getSharedPreferences(
                            "subprefs",
                            Context.MODE_PRIVATE
                        )
                        .getBoolean("has_subscriber_lapsed", false)
                ) {
                    Logger.debug("H", "saveUserLapsedState")
                    val sharedPreferences: SharedPreferences =
                        context.getSharedPreferences(
                            "subprefs",
                            Context.MODE_PRIVATE
                        )
                    val editor: SharedPreferences.Editor = sharedPreferences.edit()
                    editor.putBoolean("has_subscriber_lapsed", true)
                    editor.apply()
                    Analytics.logEvent("Sub_User_Status_Changed")
                }
            }
        }

        @JvmStatic
        fun  showSubscriptionUpsell(activity: FragmentActivity, source:String) {
            Logger.debug("H", "showSubscriptionUpsellFromUserInteraction show upsell screen via SubscriptionActivity")
            PremiumHelper.getInstance().showPremiumOffering(activity, source)
        }
    }
}
