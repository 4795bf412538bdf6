/*
 * Click handler bound to one FreeTrialController. Mode 0 starts the free-trial purchase: it checks
 * billing readiness, logs the choice, gives a short vibration and plays the overlay animations on
 * the host activity. Any other mode ends onboarding through the owner.
 */
package app.subscription;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.ProductDetails;

import app.anim.ActionAnimatorListener;

public final class SubscribeClickListener implements View.OnClickListener {
    public final int mode;
    public final FreeTrialController owner;

    public SubscribeClickListener(FreeTrialController freeTrialController, int i) {
        this.mode = i;
        this.owner = freeTrialController;
    }

    @Override
    public final void onClick(View view) {
        FreeTrialController freeTrialController = this.owner;
        switch (this.mode) {
            case 0:
                // Mode 0 needs a view, a ready billingManager and a non-null trialState.
                // markInProgress runs before the trialState check, so it still runs when
                // trialState is null and nothing else follows.
                if (view != null) {
                    boolean n = freeTrialController.billingManager.isBillingReady();
                    if (n) {
                        freeTrialController.billingManager.markInProgress();
                        if (freeTrialController.trialState != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("product_id", (String) freeTrialController.trialState.productId);
                            bundle.putString("base_plan_id", (String) freeTrialController.trialState.basePlanId);
                            freeTrialController.trialState.getClass();
                            bundle.putString("offer_id", null);
                            app.executors.DivUtils.logAnalyticEvent("Welcome_Privacy_Free_Trial");
                            Fragment fragment = freeTrialController.hostFragment;
                            if (!(fragment == null || fragment.getActivity() == null) && (freeTrialController.trialState != null)) {
                                Context cCFadeView = view.getContext();
                                if (cCFadeView != null) {
                                    Vibrator systemService2;
                                    // Android 12 (API 31) and later get the default vibrator
                                    // through VibratorManager; older versions read the Vibrator
                                    // service directly.
                                    if (Build.VERSION.SDK_INT >= 31) {
                                        systemService2 = ((VibratorManager) cCFadeView.getSystemService(Context.VIBRATOR_MANAGER_SERVICE))
                                                .getDefaultVibrator();
                                    } else {
                                        systemService2 = (Vibrator) cCFadeView.getSystemService(Context.VIBRATOR_SERVICE);
                                    }

                                    // One 60 ms pulse at amplitude 50 on the 1 to 255 scale.
                                    VibrationEffect createOneShot = VibrationEffect
                                            .createOneShot(60, 50);
                                    systemService2.vibrate(createOneShot);
                                }
                                // The vibration and this log happen before the CameraListener
                                // check, so they occur even when that check throws.
                                Logger.debug("E", "startSubscriptionFlow [" + freeTrialController.trialState.productId + "] ");
                                OverlayViews cCPrimaryAnimation2 = freeTrialController.animationHolder;
                                FragmentActivity fragmentActivity2 = freeTrialController.hostFragment.getActivity();
                                ProductDetails productDetails = (ProductDetails) freeTrialController.trialState.productDetails;
                                cCPrimaryAnimation2.getClass();
                                // The host activity must implement CameraListener; otherwise the
                                // click throws ClassCastException with this message and no
                                // animation starts.
                                if (!(fragmentActivity2 instanceof CameraListener)) {
                                    throw new ClassCastException("Parent Activity must be of type: " + CameraListener.class.getSimpleName());
                                }
                                CameraListener cCCameraListener7 = (CameraListener) fragmentActivity2;
                                cCPrimaryAnimation2.fadeView.setVisibility(View.VISIBLE);
                                cCPrimaryAnimation2.fadeView.setAlpha(0.0f);
                                // Fades the overlay in from fully transparent. The
                                // ActionAnimatorListener gets the activity as a CameraListener and
                                // the ProductDetails that handleSubscriptions picked.
                                cCPrimaryAnimation2.fadeView.animate().alpha(1.0f).setListener(new ActionAnimatorListener(2, cCCameraListener7, productDetails)).start();
                                cCPrimaryAnimation2.primaryAnimation.setVisibility(View.VISIBLE);
                                cCPrimaryAnimation2.bannerView.setVisibility(View.VISIBLE);
                                LottieAnimationView cCPrimaryAnimation = cCPrimaryAnimation2.primaryAnimation;
                                OverlayAnimatorListener adapterCCBannerView = new OverlayAnimatorListener(cCPrimaryAnimation2, 0);
                                cCPrimaryAnimation.addAnimatorListener(adapterCCBannerView);
                                // A repeat count of -1 makes the Lottie animation loop
                                // indefinitely.
                                cCPrimaryAnimation2.primaryAnimation.setRepeatCount(-1);
                                cCPrimaryAnimation2.primaryAnimation.playAnimation();
                            }
                        }
                    }
                }
                return;
            // Any mode other than 0 calls finishOnboarding, which has its own billing-ready check.
            default:
                freeTrialController.finishOnboarding();
                return;
        }
    }
}
