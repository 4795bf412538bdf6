/*
 * Runs one of four UI tasks on its target, chosen by kind. Kind 0 shows a keyboard popup once its
 * anchor is attached and registers the observer as its listener. Kind 1 applies the subscription
 * state: ads removed and screen kept on for subscribers, otherwise ads resumed unless the splash
 * is still pending. Kind 2 starts a Lottie view, and any other kind ends the splash icon
 * animation.
 */
package com.melvovio.isubway.app;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.melvovio.isubway.advertising.AdvertisingManager;
import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import app.util.ScreenUtils;
import keyboard.KeyboardPopupWindow;
import app.subscription.Logger;
import analytics.Analytics;

public final class UiTaskRunnable implements Runnable {
    // Selects which task run() performs on the target.
    public final int kind;
    /**
     * Cast in run() to the type kind expects, so a mismatched target throws ClassCastException.
     */
    public final Object target;

    public UiTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        boolean isUserSubscribed;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                KeyboardObserverLegacy keyboardObserverLegacy = (KeyboardObserverLegacy) target;
                KeyboardPopupWindow keyboardPopupWindow = keyboardObserverLegacy.keyboardProvider;
                if (!keyboardPopupWindow.isShowing()) {
                    View view = keyboardPopupWindow.anchorView;
                    // A null window token means the anchor is not attached to a window yet, and
                    // showing a popup then would fail, so the popup is left hidden.
                    if (view.getWindowToken() != null) {
                        // Color 0 is fully transparent, which gives the popup a background without
                        // drawing anything visible.
                        keyboardPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                        // Gravity 0 with offsets 0, 0 places the popup at the window's origin.
                        keyboardPopupWindow.showAtLocation(view, 0, 0, 0);
                    }
                }
                // The listener is assigned even when the popup was not shown, whether because it
                // was already showing or because the anchor had no token.
                keyboardObserverLegacy.keyboardProvider.listener = keyboardObserverLegacy;
                return;
            case 1:
                HomeBillingListener homeBillingListener = (HomeBillingListener) target;
                // getClass() makes a null target fail here with NullPointerException.
                homeBillingListener.getClass();
                isUserSubscribed = Analytics.isSubscribed();
                if (isUserSubscribed) {
                    AdvertisingManager.notifyAdsRemoved();
                    HomeActivity homeActivity = homeBillingListener.homeActivity;
                    ScreenUtils.setKeepScreenOn(homeActivity.getWindow());
                    return;
                }
                HomeActivity homeActivity = homeBillingListener.homeActivity;
                // While the splash is pending the method returns without touching ads, so
                // subscribers and pending splashes never reach unPauseAds.
                if (!homeActivity.isSplashPending) {
                    BlendedInterstitialManager.getInstance().getClass();
                    BlendedInterstitialManager.unPauseAds(homeActivity);
                    return;
                }
                return;
            case 2:
                ((LottieAnimationView) target).playAnimation();
                return;
            // Reached by any kind other than 0, 1 or 2; SplashAnimationController posts kind 3
            // here.
            default:
                SplashAnimationController splashAnimationController = (SplashAnimationController) target;
                splashAnimationController.getClass();
                Logger.log("v", "completeIconAnimationToEnd onboarding?[false]");
                // Setting the flag before resuming makes every later checkCanContinue call fail,
                // because it requires animationDone to be false.
                splashAnimationController.animationDone = true;
                LottieAnimationView lottieAnimationView = splashAnimationController.animationView;
                lottieAnimationView.resumeAnimation();
                return;
        }
    }
}
