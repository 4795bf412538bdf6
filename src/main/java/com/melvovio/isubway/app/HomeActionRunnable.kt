/*
 * Drives the home screen's post-splash startup as a chain of numbered steps, each a
 * HomeActionRunnable whose action picks one branch of run. Step 1 counts the rating session, may
 * request location, then either schedules the free-trial upsell check (step 4) after 500 ms or
 * takes the app-launch path (set hasNavigated, optional debug toast, delayed PostRunnable), and in
 * every case hands off to step 9. Step 9 wires observers, push registration, interstitials and the
 * map view count, while the short steps show or hide single views. Steps share state through
 * HomeActivity fields, chiefly hasNavigated and upsellCheckScheduled, which later steps read to
 * avoid repeating work.
 */
package com.melvovio.isubway.app

import app.interstitial.InteractionType
import analytics.Analytics
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import android.content.Context
import callbacks.InterstitialCallback
import com.melvovio.isubway.advertising.BlendedInterstitialManager
import com.melvovio.isubway.onboarding.OnboardingManager
import location.LocationRequester
import delayed.ActivityRunnable
import app.util.ScreenUtils
import java.util.concurrent.TimeUnit
import app.subscription.Logger
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import app.push.PushNotifier
import rating.RatingState
import config.ConfigManager
import app.subscription.RequestState
import app.subscription.SubscriptionHelper

import app.subscription.SubscriptionManager
import app.analytics.PostRunnable
import tracking.ViewTracker
import app.widgets.TextBinding
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Runs one step of home-screen startup, chosen by action. Some steps schedule later steps as new
 * instances, and any unlisted code falls through to loadMap.
 */
class HomeActionRunnable(val homeActivity: HomeActivity, val action: Int) :
    Runnable {
    /**
     * Each action is handled on its own; steps that chain create a fresh instance with the next
     * action code and the same HomeActivity instead of looping inside run.
     */
    override fun run() {
        when (action) {
            0 -> {
                val localizer = homeActivity.lifecycleGuard
                // Title, subtitle and footer are set at once through lifecycleGuard, while the
                // button text is bound only once ConfigManager reports it is ready.
                localizer.updateText(homeActivity.upsellTitle, 2131952384)
                val button = homeActivity.upsellButton
                ConfigManager.getInstance().whenReady(TextBinding(localizer, button, 2131952385, 0))
                localizer.updateText(homeActivity.upsellSubtitle, 2131952395)
                localizer.updateText(homeActivity.upsellFooter, 2131951828)
            }
            1 -> {
                // Both system bars are hidden and the window background is set to a dark platform
                // color before the rating count and prompts below.
                ScreenUtils.hideStatusBar(homeActivity.window)
                ScreenUtils.hideNavigationBar(homeActivity.window)
                homeActivity.window.setBackgroundDrawableResource(android.R.color.background_dark)

                // Count the session once per process for the rating prompt
                Logger.debug("RatingHandler", "increaseSessionCount")
                // The count is read before the guard, and nothing is written
                // when this process has already counted its session.
                val sharedPreferences = homeActivity.getSharedPreferences("RatingPrefs", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                val sessionCount = sharedPreferences.getLong("appSessionCount", 0L)
                if (!RatingState.sessionCounted) {
                    editor.putLong("appSessionCount", sessionCount + 1L)
                    RatingState.sessionCounted = true
                    editor.apply()
                }

                // The location request gets the current from/to station values, which are null if
                // those LiveData objects have not been set yet.
                if (LocationRequester.getInstance().canShow(homeActivity)) {
                    LocationRequester.getInstance().launch(
                        homeActivity,
                        homeActivity.viewModel.fromStation.value,
                        homeActivity.viewModel.toStation.value,
                        "trigger"
                    )
                }
                SubscriptionManager.getInstance()
                // Subscribed users never reach the upsell check; hasNavigated is set here so step
                // 9's location branch does not post PostRunnable(10).
                if (Analytics.isSubscribed()) {
                    val handler = Handler(Looper.getMainLooper())
                    homeActivity.hasNavigated = true
                    // The toast shows only when the private "FIAMoverrides" preferences hold
                    // debug=true; the default false keeps it hidden, here and in the other launch
                    // paths.
                    if (homeActivity.getSharedPreferences("FIAMoverrides", Context.MODE_PRIVATE).getBoolean("debug", false)) {
                        Toast.makeText(homeActivity, "in_app_message_trigger_app_launch TRIGGERED", Toast.LENGTH_LONG).show()
                    }
                    handler.postDelayed(PostRunnable(7), 3000L)
                    Logger.debug("HomeActivity", "onSplashRemovedPartTwo")
                    homeActivity.runOnUiThread(HomeActionRunnable(homeActivity, 9))
                } else {
                    Logger.debug("HomeActivity", "onSplashRemoved no CMP consent requested")
                    // The first pass that finds upsellCheckScheduled false sets it and schedules
                    // step 4; any pass that finds it true takes the launch path directly.
                    if (!homeActivity.upsellCheckScheduled) {
                        homeActivity.upsellCheckScheduled = true
                        // Looper.myLooper()!! throws if step 1 runs on a thread without a looper,
                        // so this step must run on a looper thread such as the main one.
                        Handler(Looper.myLooper()!!).postDelayed(HomeActionRunnable(homeActivity, 4), 500L)
                    } else {
                        val handler = Handler(Looper.getMainLooper())
                        homeActivity.hasNavigated = true
                        if (homeActivity.getSharedPreferences("FIAMoverrides", Context.MODE_PRIVATE).getBoolean("debug", false)) {
                            Toast.makeText(homeActivity, "in_app_message_trigger_app_launch TRIGGERED", Toast.LENGTH_LONG).show()
                        }
                        handler.postDelayed(PostRunnable(8), 3000L)
                    }
                    Logger.debug("HomeActivity", "onSplashRemovedPartTwo")
                    // Step 9 is handed off without waiting for the 500 ms check, so on the first
                    // pass it can run before step 4 has set hasNavigated.
                    homeActivity.runOnUiThread(HomeActionRunnable(homeActivity, 9))
                }
            }
            2 -> {
                // Step 2 only forwards to step 3 on the UI thread, so a banner update can be
                // requested from any thread.
                homeActivity.runOnUiThread(HomeActionRunnable(homeActivity, 3))
            }
            3 -> {
                homeActivity.updateAdBanner()
            }
            4 -> {
                // Unless SubscriptionManager reports STATE_READY, both the upsell check and the
                // launch path below are skipped, and nothing here schedules a retry.
                if (SubscriptionManager.getInstance().state == RequestState.STATE_READY) {
                    SubscriptionHelper.getInstance()
                    Logger.debug("H", "shouldUserSeeFreeTrialUpsell")
                    SubscriptionHelper.saveUserSubscriptionState(homeActivity)
                    SubscriptionManager.getInstance()
                    // Decide whether the free-trial upsell is due; leaving the block falls through to the app launch trigger
                    upsellCheck@ do {
                        if (Analytics.isSubscribed()) {
                            Logger.debug("H", "shouldUserSeeFreeTrialUpsell user subscribed, so no")
                        } else if (!(ConfigManager.getInstance().remoteConfig as FirebaseRemoteConfig).getBoolean("subscription_upsell_enabled")) {
                            Logger.debug("H", "shouldUserSeeFreeTrialUpsell not enabled, so no")
                        } else {
                            val sharedPreferences = homeActivity.getSharedPreferences("subprefs", Context.MODE_PRIVATE)
                            // A missing last_view (0) is replaced by the current time and saved,
                            // so on a first run daysSinceLastView is 0 and the timed upsell is
                            // refused.
                            var lastView = sharedPreferences.getLong("last_view", 0L)
                            if (lastView == 0L) {
                                lastView = System.currentTimeMillis()
                                SubscriptionHelper.saveLastViewTime(homeActivity)
                            }
                            val frequencyDays = (ConfigManager.getInstance().remoteConfig as FirebaseRemoteConfig)
                                .getLong("subscription_upsell_frequency_days")
                            Logger.debug("H", "shouldUserSeeFreeTrialUpsell remote value [$frequencyDays]")
                            val activeSubDate = sharedPreferences.getLong("known_active_sub_date", 0L)
                            val sinceActiveSub = System.currentTimeMillis() - activeSubDate
                            // The conversion truncates, so 71 hours gives 2 days; with a frequency
                            // of 3 and a known subscription 2 days ago the upsell is refused,
                            // while a stored date of 0 skips this rule.
                            val daysSinceActiveSub = TimeUnit.DAYS.convert(sinceActiveSub, TimeUnit.MILLISECONDS)
                            if (activeSubDate != 0L && daysSinceActiveSub < frequencyDays) {
                                Logger.debug(
                                    "H",
                                    "shouldUserSeeFreeTrialUpsell user was subbed [$daysSinceActiveSub] days ago, so no"
                                )
                            } else {
                                val sessions = Analytics.getNumberOfSessions(homeActivity)
                                val initialSessions = (ConfigManager.getInstance().remoteConfig as FirebaseRemoteConfig)
                                    .getLong("subscription_upsell_initial_sessions")
                                Logger.debug("H", "shouldUserSeeFreeTrialUpsell remote sessions value [$initialSessions]")
                                // The session rule matches only the exact count: with
                                // initialSessions 5 it fires on session 5, not 4 or 6, and a
                                // remote value of 0 turns it off.
                                if (initialSessions != 0L && sessions == initialSessions) {
                                    Logger.debug(
                                        "H",
                                        "shouldUserSeeFreeTrialUpsell user has had [$sessions] sessions, so yes"
                                    )
                                    SubscriptionManager.getInstance()
                                    // lastPlan and savedState record which rule chose the upsell
                                    // together with its parameter, sessions here and days in the
                                    // timed branch.
                                    SubscriptionManager.lastPlan = "Session_Upsell_Free"
                                    val bundle = Bundle()
                                    bundle.putLong("sessions", initialSessions)
                                    SubscriptionManager.getInstance()
                                    SubscriptionManager.savedState = bundle
                                } else {
                                    // A zero or negative frequency turns off the timed rule and
                                    // goes straight to the launch path.
                                    if (frequencyDays <= 0L) {
                                        Logger.debug("H", "shouldUserSeeFreeTrialUpsell time limit zero or less, so no")
                                        break@upsellCheck
                                    }
                                    val daysSinceLastView = TimeUnit.DAYS.convert(
                                        System.currentTimeMillis() - lastView,
                                        TimeUnit.MILLISECONDS
                                    )
                                    // More days than the frequency are needed: with a frequency of
                                    // 3, a last view 3 days ago says no and 4 days ago says yes.
                                    if (daysSinceLastView <= frequencyDays) {
                                        Logger.debug(
                                            "H",
                                            "shouldUserSeeFreeTrialUpsell user last seen [$daysSinceLastView] days ago, so no"
                                        )
                                        break@upsellCheck
                                    }
                                    Logger.debug(
                                        "H",
                                        "shouldUserSeeFreeTrialUpsell user last seen [$daysSinceLastView] days ago, so yes"
                                    )
                                    SubscriptionManager.getInstance()
                                    SubscriptionManager.lastPlan = "Timed_Upsell_Free"
                                    val bundle = Bundle()
                                    bundle.putLong("time", frequencyDays)
                                    SubscriptionManager.getInstance()
                                    SubscriptionManager.savedState = bundle
                                }
                                SubscriptionManager.getInstance()
                                // While still unsubscribed the method returns here, leaving
                                // hasNavigated unset and posting no launch work; otherwise control
                                // leaves the block for the launch path.
                                if (!Analytics.isSubscribed()) {
                                    OnboardingManager.getInstance()
                                    return
                                }
                            }
                        }
                    } while (false)
                    // Every path out of the block that did not return ends here: mark navigation
                    // done, show the debug toast if enabled, and post PostRunnable(9) after 3
                    // seconds.
                    val handler = Handler(Looper.getMainLooper())
                    homeActivity.hasNavigated = true
                    if (homeActivity.getSharedPreferences("FIAMoverrides", Context.MODE_PRIVATE).getBoolean("debug", false)) {
                        Toast.makeText(homeActivity, "in_app_message_trigger_app_launch TRIGGERED", Toast.LENGTH_LONG).show()
                    }
                    handler.postDelayed(PostRunnable(9), 3000L)
                }
            }
            5 -> {
                // A run arriving after the activity is destroyed fires no foreground trigger.
                if (!homeActivity.isDestroyed) {
                    if (homeActivity.getSharedPreferences("FIAMoverrides", Context.MODE_PRIVATE).getBoolean("debug", false)) {
                        Toast.makeText(homeActivity, "in_app_message_trigger_foreground TRIGGERED", Toast.LENGTH_LONG).show()
                    }
                    FirebaseInAppMessaging.getInstance().triggerEvent("in_app_message_trigger_foreground")
                }
            }
            6 -> {
                homeActivity.mapController.update(null, true)
            }
            7 -> {
                // GONE removes the view from layout, unlike the INVISIBLE used by steps 10 to 12,
                // which keeps its space.
                homeActivity.loadingOverlay.visibility = View.GONE
            }
            8 -> {
                homeActivity.splashOverlay.visibility = View.GONE
            }
            9 -> {
                homeActivity.updateAdBanner()

                // Push registration
                if (homeActivity.intentHandler != null) {
                    PushNotifier.getInstance().register(homeActivity)
                }

                homeActivity.updateSubscriptionUpsell()

                // Both observers are bound to the activity's lifecycle, so they get updates only
                // while it is started and are removed when it is destroyed.
                homeActivity.viewModel.toStation.observe(
                    homeActivity,
                    LiveDataObserver(homeActivity, 16)
                )
                Logger.debug("HomeActivity", "handlePostSplashTooltips")

                if (!homeActivity.isDestroyed) {
                    // When the location prompt cannot show, a minor-interaction interstitial is
                    // requested; when it can, only the hasNavigated check follows.
                    if (!LocationRequester.getInstance().canShow(homeActivity)) {
                        BlendedInterstitialManager.triggerInterstitial(
                            homeActivity,
                            InteractionType.MINOR_INTERACTION,
                            InterstitialCallback(26)
                        )
                    } else {
                        // If step 1 or step 4 already took the launch path, hasNavigated is true
                        // and nothing more is posted here.
                        if (!homeActivity.hasNavigated) {
                            if (homeActivity.getSharedPreferences("FIAMoverrides", Context.MODE_PRIVATE).getBoolean("debug", false)) {
                                Toast.makeText(homeActivity, "in_app_message_trigger_app_launch TRIGGERED", Toast.LENGTH_LONG).show()
                            }
                            Handler(Looper.getMainLooper()).postDelayed(PostRunnable(10), 1000L)
                        }
                    }

                    ViewTracker.getInstance().record(homeActivity)

                    // Increase map view count
                    val viewTracker = ViewTracker.getInstance()
                    if (viewTracker.prefs != null) {
                        // The stored count is read twice and each read adds 1, so a stored 4 logs
                        // "app view [5]" and saves 5.
                        Logger.debug("d", "app view [" + (viewTracker.prefs.getInt("map_viewed_count", 0) + 1) + "]")
                        viewTracker.prefs.edit()
                            .putInt("map_viewed_count", viewTracker.prefs.getInt("map_viewed_count", 0) + 1)
                            .apply()
                    }

                    // The ActivityRunnable is posted to the main thread one second later, after
                    // the view count has been saved.
                    Handler(Looper.getMainLooper()).postDelayed(ActivityRunnable(homeActivity, 9), 1000L)

                    homeActivity.viewModel.routeJson.observe(
                        homeActivity,
                        LiveDataObserver(homeActivity, 17)
                    )
                }
            }
            10 -> {
                homeActivity.locationFab.visibility = View.INVISIBLE
            }
            11 -> {
                homeActivity.zoomFab.visibility = View.INVISIBLE
            }
            12 -> {
                homeActivity.searchCard.visibility = View.INVISIBLE
            }
            else -> {
                // Any action code not listed above, such as 13 or -1, loads the map.
                homeActivity.loadMap()
            }
        }
    }
}
