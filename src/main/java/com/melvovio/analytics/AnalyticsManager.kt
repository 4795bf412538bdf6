/*
 * Reports analytics through one shared instance that drops every send unless it has been
 * initialised, the user is opted in and reporting is not paused. initFirebase reads the persisted
 * opt-in flag, attaches a FirebaseAnalytics instance to the Analytics payload and switches
 * collection on or off; until it has run, every send is skipped. Plain events, screen views and
 * user properties go to PremiumHelper, while events with parameters go through
 * Analytics.sendAnalyticsEvent. Opt-in changes are stored in the "Analytics" preferences and
 * followed by a fresh initFirebase call.
 */
package com.melvovio.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.zipoapps.premiumhelper.PremiumHelper
import app.notification.NotificationParams as Analytics

class AnalyticsManager
{
    companion object
    {
        private const val TAG = "com.melvovio.analytics.AnalyticsManager"

        // Kept in the companion, so enableDebug on any instance turns logging on for every caller;
        // nothing in this class sets it back to false.
        var debugEnabled = false

        private var instance: AnalyticsManager? = null

        @JvmStatic
        fun getInstance(): AnalyticsManager
        {
            // Created on the first call and returned on every later call.
            if (instance == null)
            {
                instance = AnalyticsManager()
            }

            return instance!!
        }
    }

    // paused and optedIn both feed canSendAnalytics; initialised is set only by initFirebase and
    // is checked before every send.
    var paused = false
    var optedIn = true
    var initialised = false

    fun enableDebug()
    {
        debugEnabled = true
    }

    fun logEvent(key: String)
    {
        logEventToFirebase(key)
    }

    fun logEventToFirebase(key: String)
    {
        if (initialised && canSendAnalytics())
        {
            Analytics.getInstance()
            PremiumHelper.getInstance().sendEvent(key, Bundle())
        }

        // The debug log is written even when the send above was skipped, so a logged event does
        // not prove it was reported.
        if (debugEnabled)
        {
            Log.d(TAG, "Analytics: Event[$key]")
        }
    }

    fun logFirebaseScreenName(activity: Activity, screenName: String)
    {
        if (initialised && canSendAnalytics())
        {
            Analytics.getInstance()
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity::class.java.name)
            // Screen views are sent as the standard SCREEN_VIEW event carrying the screen name and
            // the runtime class name, so a subclass reports its own name.
            PremiumHelper.getInstance().sendEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        }

        if (debugEnabled)
        {
            Log.d(TAG, "Analytics: Screen Name[$screenName] class[" + activity::class.java.name + "]")
        }
    }

    fun logFirebaseScreenName(fragment: Fragment, screenName: String)
    {
        if (initialised && canSendAnalytics())
        {
            Analytics.getInstance()
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, fragment::class.java.name)
            PremiumHelper.getInstance().sendEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        }

        if (debugEnabled)
        {
            Log.d(TAG, "Analytics: Screen Name[$screenName] class[" + fragment::class.java.name + "]")
        }
    }

    fun logEvent(
        key: String,
        paramKey: String,
        paramValue: String
    )
    {
        logEventToFirebase(key, paramKey, paramValue)
    }

    fun logEventToFirebase(
        key: String,
        paramKey: String,
        paramValue: String
    )
    {
        if (initialised && canSendAnalytics())
        {
            val params = Bundle()
            params.putString(paramKey, paramValue)
            Analytics.getInstance()
            Analytics.sendAnalyticsEvent(key, params)
        }

        if (debugEnabled)
        {
            Log.d(TAG, "Analytics: Event[$key] Param[$paramKey,$paramValue]")
        }
    }

    // This Boolean overload has no logEvent counterpart; callers use logEventToFirebase directly.
    fun logEventToFirebase(
        key: String,
        paramKey: String,
        paramValue: Boolean
    )
    {
        if (initialised && canSendAnalytics())
        {
            val params = Bundle()
            params.putBoolean(paramKey, paramValue)
            Analytics.getInstance()
            Analytics.sendAnalyticsEvent(key, params)
        }

        if (debugEnabled)
        {
            Log.d(TAG, "Analytics: Event[$key] Param[$paramKey,$paramValue]")
        }
    }

    fun logEvent(
        key: String,
        params: Bundle
    )
    {
        logEventToFirebase(key, params)
    }

    fun logEventToFirebase(
        key: String,
        params: Bundle
    )
    {
        if (initialised && canSendAnalytics())
        {
            Analytics.getInstance()
            Analytics.sendAnalyticsEvent(key, params)
        }

        if (debugEnabled)
        {
            Log.d(TAG, "Analytics: Event[$key] Param[$params]")
        }
    }

    fun pauseAnalytics()
    {
        paused = true
    }

    fun resumeAnalytics()
    {
        paused = false
    }

    // Example: optedIn true with paused true gives false, so sends stop without touching the
    // stored opt-in.
    fun canSendAnalytics(): Boolean = optedIn && !paused

    fun initFirebase(context: Context?)
    {
        context?.let {
            // With a null context the in-memory optedIn keeps its current value; a missing
            // preference counts as opted in.
            optedIn = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE).getBoolean("UserOptedIn", true)
        }

        val analytics = Analytics.getInstance()
        analytics.payload = FirebaseAnalytics.getInstance(context)

        // paused also switches collection off here, but pauseAnalytics and resumeAnalytics do not
        // call this method, so the collection setting only follows them on the next initFirebase.
        if (canSendAnalytics())
        {
            Log.d(TAG, "initFirebase canSendAnalytics? true")
            (Analytics.getInstance().payload as FirebaseAnalytics).setAnalyticsCollectionEnabled(true)
        }
        else
        {
            Log.d(TAG, "initFirebase canSendAnalytics? false")
            (Analytics.getInstance().payload as FirebaseAnalytics).setAnalyticsCollectionEnabled(false)
        }

        // Set last, after the collection flag has been applied.
        initialised = true
    }

    fun isAnalyticsOptedIn(context: Context?): Boolean
    {
        // Overwrites the optedIn field from preferences as a side effect, so an in-memory value
        // that was never stored is replaced by the stored one.
        context?.let {
            optedIn = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE).getBoolean("UserOptedIn", true)
        }

        return optedIn
    }

    fun optUserIn(context: Context?)
    {
        // The stored flag and the field change only when context is non-null, but initFirebase
        // runs either way and re-reads the same preference.
        context?.let {
            val sharedPrefs = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putBoolean("UserOptedIn", true)
            editor.apply()

            optedIn = true
        }

        initFirebase(context)
    }

    fun optUserOut(context: Context?)
    {
        context?.let {
            val sharedPrefs = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putBoolean("UserOptedIn", false)
            editor.apply()

            optedIn = false
        }

        initFirebase(context)
    }

    @Deprecated("")
    fun isInitialised(): Boolean = isFirebaseInitialised()

    fun isFirebaseInitialised(): Boolean = initialised

    fun updateUserProperty(
        key: String,
        value: String
    )
    {
        updateFirebaseUserProperty(key, value)
    }

    fun updateFirebaseUserProperty(
        key: String,
        value: String
    )
    {
        // User properties pass through the same gate as events before reaching PremiumHelper.
        if (initialised && canSendAnalytics())
        {
            Analytics.getInstance()
            PremiumHelper.getInstance().setUserProperty(key, value)
        }

        if (debugEnabled)
        {
            Log.d(TAG, "Analytics: User Property[$key] value[$value]")
        }
    }
}
