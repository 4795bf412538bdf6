package animation;

import android.animation.ValueAnimator;

import com.melvovio.isubway.app.SplashAnimationController;

import app.subscription.Logger;

/**
 * Kind 1: holds the splash icon animation halfway until the app is ready. At the hold point the
 * animation pauses and the icon counts as loaded; the splash resumes it to the end once every other
 * flag is set too.
 */
public final class LottieUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private static final float HOLD_FRACTION = 0.5f;
    public final SplashAnimationController controller;
    public final int kind;

    public LottieUpdateListener(SplashAnimationController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (kind == 1 && !controller.squadLoaded && animation.getAnimatedFraction() >= HOLD_FRACTION) {
            Logger.log("v", "handleLoadingSquadAnimation hold");
            controller.animationView.pauseAnimation();
            controller.squadLoaded = true;
            controller.checkCanContinue();
        }
    }
}
