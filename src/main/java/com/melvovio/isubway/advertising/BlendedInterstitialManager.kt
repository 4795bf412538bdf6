/*
 * Decides whether an automatic interstitial may be triggered and holds the shared state for the
 * blended ad schedule. getInstance builds one instance with the legacy schedule disabled, gives it
 * the RefreshManager and registers it as BlendedAdManager's interstitial manager.
 * triggerInterstitial allows a trigger only for non-subscribers when remote config enables auto
 * interstitials and the consent information allows ad requests, then posts
 * InteractionOrRouteRunnable to the main thread. The instance also acts as an InterstitialListener
 * and can colour a debug view by interaction type.
 */
package com.melvovio.isubway.advertising

import ads.AdShownTracker
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melvovio.isubway.app.InteractionOrRouteRunnable
import com.melvovio.isubway.R
import debug.DebugCountdown
import app.interstitial.BlendedAdManager
import app.interstitial.InteractionType
import app.interstitial.InterstitialListener
import app.interstitial.NormalAdState
import app.interstitial.RefreshManager
import app.subscription.Logger
import analytics.Analytics
import com.google.android.ump.UserMessagingPlatform
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.configuration.Configuration
import java.lang.ref.WeakReference

class BlendedInterstitialManager : InterstitialListener
{
    companion object
    {
        private var instance: BlendedInterstitialManager? = null

        @JvmStatic
        fun getInstance(): BlendedInterstitialManager
        {
            if (instance == null)
            {
                // Defaults: the legacy schedule is off, so usesBlendedTimer returns true; going by
                // the field names, its limits are 2 ads per 5400 s (90 minutes) with at least 60 s
                // between them.
                instance = BlendedInterstitialManager().apply {
                    config =
                        NormalAdState().apply {
                            lastShownTime = 0
                            enabled = false
                            periodSeconds = 5400
                            maxAdsPerPeriod = 2
                            minIntervalSeconds = 60
                        }
                    refreshManager = RefreshManager.getInstance()
                    isLoading = false
                    paused = false
                }

                // Registration happens only when the instance is first created.
                BlendedAdManager.getInstance().interstitialManager = instance
            }

            return instance!!
        }

        @JvmStatic
        fun triggerInterstitial(
            activity: FragmentActivity,
            interactionType: InteractionType,
            listener: InterstitialListener
        )
        {
            // Each failing check logs the same "blocked" message, so the log does not show which
            // condition stopped the trigger.
            if (!Analytics.isSubscribed())
            {
                if (areAutoInterstitialsEnabled())
                {
                    if (UserMessagingPlatform.getConsentInformation(activity).canRequestAds())
                    {
                        Logger.log("c", "triggerBlendedInterstitial allowed")
                        // Posted to the main looper with a 500 ms delay rather than run inline, so
                        // the caller returns before the runnable starts.
                        Handler(Looper.getMainLooper())
                            .postDelayed(InteractionOrRouteRunnable(activity, interactionType, listener, 5), 500)
                    }
                    else
                    {
                        Logger.log("c", "triggerBlendedInterstitial blocked")
                    }
                }
                else
                {
                    Logger.log("c", "triggerBlendedInterstitial blocked")
                }
            }
            else
            {
                Logger.log("c", "triggerBlendedInterstitial blocked")
            }
        }

        /**
         * The blended timer (RefreshManager) runs unless the legacy schedule in config is
         * enabled.
         */
        @JvmStatic
        fun usesBlendedTimer(): Boolean = !getInstance().config.enabled

        @JvmStatic
        fun areAutoInterstitialsEnabled(): Boolean
        {
            // Read from PremiumHelper's remote config on every call; the value is not cached here.
            return PremiumHelper.getInstance().remoteConfig.get(Configuration.PH_AUTO_INTERSTITIALS_ENABLED) as Boolean
        }

        @JvmStatic
        fun unPauseAds(activity: FragmentActivity)
        {
            if(areAutoInterstitialsEnabled())
            {
                Logger.log("c", "unPauseAds")

                // paused is cleared only when auto interstitials are enabled; otherwise the flag
                // stays as it was and nothing is triggered.
                getInstance().paused = false

                // The singleton is passed as the listener, so the outcome arrives at the callbacks
                // at the end of this class.
                triggerInterstitial(
                    activity,
                    InteractionType.MINOR_INTERACTION,
                    getInstance())
            }
        }
    }

    lateinit var config: NormalAdState
    lateinit var refreshManager: RefreshManager
    // Held weakly so the long-lived singleton does not keep the view alive; once it has been
    // collected, showInteractionType does nothing.
    @JvmField
    var targetView: WeakReference<TextView>? = null

    // Created once by showInteractionType and then kept; nothing in this class clears it.
    @JvmField
    var debugCountdown: CountDownTimer? = null

    @JvmField
    var isLoading: Boolean = false
    @JvmField
    var paused = false

    fun showInteractionType(interactionType: InteractionType)
    {
        Logger.log("c", "triggerInteractionType [$interactionType]")

        targetView?.get()?.let { view ->
            if (view.context != null)
            {
                // The overlay appears only when the "blended_ads_debug" preference is true;
                // otherwise the view is hidden.
                if (view.context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE)
                        .getBoolean("blended_ads_debug", false))
                {
                    view.visibility = View.VISIBLE

                    // Colour per type: major red, minor green, timer blue, blocked gray, and any
                    // other type transparent.
                    if (interactionType == InteractionType.MAJOR_INTERACTION)
                    {
                        view.setBackgroundColor(view.context.getColor(R.color.debug_red))
                    }
                    else if (interactionType == InteractionType.MINOR_INTERACTION)
                    {
                        view.setBackgroundColor(view.context.getColor(R.color.debug_green))
                    }
                    else if (interactionType == InteractionType.TIMER)
                    {
                        view.setBackgroundColor(view.context.getColor(R.color.debug_blue))
                    }
                    else if (interactionType == InteractionType.BLOCKED_MODE)
                    {
                        view.setBackgroundColor(view.context.getColor(R.color.debug_gray))
                    }
                    else
                    {
                        view.setBackgroundColor(view.context.getColor(R.color.transparent))
                    }

                    // The countdown starts only on the first debug display; later calls only
                    // recolour the view.
                    if(debugCountdown == null)
                    {
                        debugCountdown = DebugCountdown(this@BlendedInterstitialManager, view).start()
                    }
                }
                else
                {
                    view.visibility = View.GONE
                }
            }
        }
    }

    override fun onInterstitialFailed()
    {
        Logger.log("ADVERTISING_BUSINESS_LOGIC", "Show Ad Failed")
    }

    override fun onInterstitialDismissed()
    {
        Logger.log("ADVERTISING_BUSINESS_LOGIC", "Ad dismissed")
    }

    // Only a shown ad sets adWasShown; failures and dismissals are only logged.
    override fun onInterstitialShown()
    {
        val adShownTracker = AdShownTracker.getInstance()
        adShownTracker.adWasShown = true
        Logger.log("ADVERTISING_BUSINESS_LOGIC", "Ad shown")
    }
}
