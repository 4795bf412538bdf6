/*
 * Decides when the splash icon animation may finish by testing several public boolean flags. The
 * constructor finds the container, Lottie view and bottom text in the activity, loads the splash
 * animation and hides the text. Each checkCanContinue call tests the flags again. When all pass,
 * it posts a kind-3 UiTaskRunnable that sets animationDone and resumes the Lottie view, and later
 * checks then fail. This class never sets the other flags itself.
 */
package com.melvovio.isubway.app;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.melvovio.isubway.R;
import com.melvovio.isubway.SplashActivity;

import app.subscription.Logger;

public final class SplashAnimationController {
    public static final int DEFAULT_STATE = 0;
    public final SplashActivity activity;
    public final LottieAnimationView animationView;
    public boolean animationDone;
    public final RelativeLayout container;
    public boolean dataReady;
    public final SplashActivity host;
    public boolean mapReady;
    public boolean onboardingShown;
    public boolean squadLoaded;

    /**
     * The first activity is used to look up views and to check liveness; the second receives
     * onSplashRemoved when the end animation completes.
     */
    public SplashAnimationController(SplashActivity splashActivity, SplashActivity splashActivity2) {
        this.activity = splashActivity;
        this.host = splashActivity2;
        this.container = (RelativeLayout) splashActivity.findViewById(R.id.splashContainer);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) splashActivity.findViewById(R.id.iconLottieView);
        this.animationView = lottieAnimationView;
        TextView bottomText = (TextView) splashActivity.findViewById(R.id.bottomText);
        lottieAnimationView.setAnimation(R.raw.lottie_global_splash);
        // GONE hides the bottom text and also removes it from layout, so it takes no space under
        // the icon.
        bottomText.setVisibility(View.GONE);
    }

    /** The location settings result arrived; the splash checks whether it may go on. */
    public final void onUserLocationStateChange(Object state) {
        Logger.log("v", "onUserLocationStateChange [" + state + "]");
        checkCanContinue();
    }

    public final void checkCanContinue() {
        Logger.log("v", "checkAnimationCanContinue");
        RelativeLayout relativeLayout = this.container;
        // All flags must be set and the end animation not yet started.
        if (relativeLayout.getVisibility() == 0 && this.onboardingShown && this.squadLoaded && this.dataReady
                && !this.animationDone && this.mapReady) {
            Logger.log("v", "checkAnimationCanContinue yes!");
            Looper mainLooper = Looper.getMainLooper();
            // A main-looper Handler runs the resume on the UI thread whatever thread called the
            // check. animationDone is only set when that task runs, so two passing checks within
            // the 300 ms delay each post a task.
            new Handler(mainLooper).postDelayed(new UiTaskRunnable(this, 3), 300L);
            return;
        }
        int visibility = relativeLayout.getVisibility();
        Logger.log("v", "checkAnimationCanContinue no [" + (visibility == 0) + "][" + this.squadLoaded + "][" + this.dataReady + "][" + this.animationDone + "][" + this.mapReady + "]");
    }
}
