/*
 * Runs the splash screen. onCreate wires up back handling, window insets and location
 * registration, then builds a SplashAnimationController that follows location-settings results and
 * plays a Lottie icon animation. It then starts a purchase flow and a background startup thread.
 * q() marks the controller's onboarding as shown so it re-checks whether to continue.
 * onSplashRemoved decides from OnboardingPrefs and subscription state whether the intro counts as
 * complete, then either launches onboarding or hands control to the base class.
 */
package com.melvovio.isubway;

import app.ui.actions.BackPressHandler;
import animation.LottieUpdateListener;
import analytics.Analytics;
import app.dispatch.SwitchDispatcher;
import internal.StartupRunnable;
import app.jobs.MapRevertHelper;
import app.location.LocationSettings;
import app.subscription.Logger;
import location.LocationRequester;
import appstate.AppPhase;
import app.subscription.SubscriptionManager;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.LiveData;
import android.view.View;
import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.melvovio.isubway.app.MultiAnimatorListener;
import com.melvovio.isubway.app.SplashAnimationController;
import com.melvovio.isubway.app.UiTaskRunnable;
import com.melvovio.isubway.onboarding.OnboardingManager;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity;

import java.lang.reflect.Method;

public final class SplashActivity extends PHSplashActivity {

    public static final int DEFAULT_INT;

    static {
        DEFAULT_INT = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing the activity as lifecycle owner means the back callback is active only while the
        // activity is started and is removed when it is destroyed.
        this.getOnBackPressedDispatcher().addCallback(this, backCallback);

        // The manufacturer comparison ignores case, so "Xiaomi" and "XIAOMI" both match, and on
        // those devices the reflective call is skipped.
        boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);

        // Calls the splash base class's private method "r" via reflection
        if (Build.VERSION.SDK_INT >= 33 && !isXiaomi) {
            try {
                final Method r = PHSplashActivity.class.getDeclaredMethod("r", (Class[]) null);
                r.setAccessible(true);
                r.invoke(this, (Object[]) null);
            } catch (Exception e) {
                // Any reflection failure is rethrown undeclared and ends onCreate; an exception
                // raised inside the method arrives wrapped in InvocationTargetException.
                throw sneakyThrow(e);
            }
        }

        Logger.log("SplashActivity", "onCreate");
        // The insets listener is installed only when the current layout contains the splash view.
        if (this.findViewById(R.id.splash) != null) {
            ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.splash), new SplashInsetsPaddingListener(this, 26));
        }
        LocationRequester.getInstance().register(this);
        // The controller must exist before the observer below, because the method reference
        // evaluates its receiver at once and would throw on null.
        this.splashController = new SplashAnimationController(this, this);
        final LiveData<?> settingsResult = LocationSettings.getSettingsResult();
        final SplashAnimationController splashController = this.splashController;
        // The observer forwards each settings result to the controller's onUserLocationStateChange
        // while this activity is at least started.
        settingsResult.observe(this, splashController::onUserLocationStateChange);
        final SplashAnimationController splashController2 = this.splashController;
        if (splashController2 != null) {
            Logger.log("v", "showLocationSplash");
            splashController2.container.setVisibility(View.VISIBLE);
            final Window window = splashController2.activity.getWindow();
            Logger.log("o", "switchToLightStatusIcons");
            final int sdkInt = Build.VERSION.SDK_INT;
            // Toggles the light status bar flag on older releases
            if (sdkInt < 31 && sdkInt < 30) {
                // XOR flips the bit, so the flag is cleared if it was set and set if it was clear.
                final int systemUiVisibility = window.getDecorView().getSystemUiVisibility() ^ 0x2000;
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
            Logger.log("v", "handleLoadingSquadAnimation lottie startIconAnimation");
            final MultiAnimatorListener multiAnimatorListener = new MultiAnimatorListener(splashController2, 0);
            final LottieAnimationView animationView = splashController2.animationView;
            animationView.addAnimatorListener(multiAnimatorListener);
            final LottieUpdateListener lottieUpdateListener = new LottieUpdateListener(splashController2, 1);
            animationView.addAnimatorUpdateListener(lottieUpdateListener);
            // The icon animation task runs 200 ms later on the main looper, after both listeners
            // are attached.
            new Handler(Looper.getMainLooper()).postDelayed(new UiTaskRunnable(animationView, 2), 200L);
        }
        MapRevertHelper.revert(this, new SwitchDispatcher(this, 17));
        final String string = this.getString(R.string.basic_subscription);
        SubscriptionManager.startPurchase(this, string);
        final StartupRunnable startupRunnable = new StartupRunnable(this, 0);
        // Startup work runs on a new plain thread, off the main thread, and no reference to the
        // thread is kept.
        new Thread(startupRunnable).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.log("SplashActivity", "onDestroy");
        // Drops every pending callback and message on the handler field, so none of them run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void q() {
        final SplashAnimationController splashController = this.splashController;
        if (splashController != null) {
            Logger.log("v", "onPhReady");
            splashController.onboardingShown = true;
            splashController.checkCanContinue();
        }
    }

    @Override
    public final void s() {
        super.s();
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * The intro counts as complete only when the seen flag is set and the user is not one who saw
     * it as a subscriber but is no longer subscribed. For example, seen true, seen_as_sub true and
     * isSubscribed false gives false and sets subscriptionExpired. Seen true with seen_as_sub
     * false gives true. Missing keys read as false.
     */
    public final void onSplashRemoved() {
        Logger.log("SplashActivity", "onSplashRemoved");
        final PremiumHelper premiumHelper = PremiumHelper.getInstance();
        final OnboardingManager onboardingManager = OnboardingManager.getInstance();
        Logger.log("OnboardingManager", "hasUserSeenOnboarding");
        boolean hasUserSeenOnboarding = false;
        final SharedPreferences sharedPreferences = getSharedPreferences("OnboardingPrefs", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(OnboardingManager.getSeenKey(), false)) {
            Logger.log("OnboardingManager", "hasUserSeenOnboarding false, prefs_seen was false");
        } else {
            final boolean seenAsSubscriber = sharedPreferences.getBoolean("seen_as_sub", false);
            final boolean isSubscribed = Analytics.isSubscribed();
            Logger.log("OnboardingManager",
                    "hasUserSeenOnboarding hasDoneOnboardingAlreadyButSubscribed[" + seenAsSubscriber + "][" + isSubscribed + "]");
            if (seenAsSubscriber && !isSubscribed) {
                Logger.log("OnboardingManager",
                        "hasUserSeenOnboarding false, hasDoneOnboardingAlreadyButSubscribed && !isSubscribed");
                onboardingManager.subscriptionExpired = true;
            } else {
                Logger.log("OnboardingManager", "hasUserSeenOnboarding true");
                hasUserSeenOnboarding = true;
            }
        }
        final Boolean introComplete = hasUserSeenOnboarding;
        premiumHelper.setIntroComplete(introComplete);
        if (!PremiumHelper.getInstance().hasActivePurchase()) {
            // Onboarding launches here only without an active purchase and in PHASE_5.
            // That path returns without calling super.q().
            if (LocationRequester.getInstance().currentPhase() == AppPhase.PHASE_5) {
                Logger.log("SplashActivity", "onSplashReveal - launching onboarding from SplashActivity");
                LocationRequester.getInstance().launch(this, this.onboardingFrom, this.onboardingTo, "Onboarding");
                return;
            }
        }
        super.q();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public SplashAnimationController splashController;
    public final BackPressHandler backCallback = new BackPressHandler(true, 1);
    /**
     * These are public and never assigned in this class, so they start at 0 when passed to the
     * onboarding launch.
     */
    public int onboardingFrom;
    public int onboardingTo;
}
