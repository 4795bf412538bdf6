/*
 * Handles animation callbacks according to kind, and only kind 0 reacts. Kind 0 logs start and
 * cancel; on end it casts the target to SplashAnimationController, detaches itself from that
 * controller's animation view and, if the controller's activity is still alive, tells the host the
 * splash is gone. Every other kind ignores all four callbacks.
 */
package com.melvovio.isubway.app;

import android.animation.Animator;
import android.app.Activity;

import app.subscription.Logger;

/**
 * One listener class serves several animations. The kind picks both the expected target type and
 * the reaction (kind 0: the splash icon), and a mismatched target throws ClassCastException.
 */
public final class MultiAnimatorListener implements Animator.AnimatorListener {
    // Selects which target type and reaction this listener uses.
    public final int kind;
    /**
     * Cast inside the callbacks to the type that kind expects; kind 0 expects a
     * SplashAnimationController.
     */
    public final Object target;

    public MultiAnimatorListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        int i = this.kind;
        switch (i) {
            case 0:
                Logger.log("v", "handleLoadingSquadAnimation onAnimationCancel");
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                SplashAnimationController splashAnimationController = (SplashAnimationController) obj;
                // getClass() makes a null target fail here with NullPointerException before any
                // field is read.
                splashAnimationController.getClass();
                Logger.log("v", "handleLoadingSquadAnimation onAnimationEnd onboarding?[false]");
                Activity activity = splashAnimationController.activity;
                // A destroyed or finishing activity must not be moved on, so the listener only
                // detaches itself and skips onSplashRemoved.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    Logger.log("v", "Activity is destroyed or finishing, skipping onboarding");
                    splashAnimationController.animationView.removeAnimatorListener(this);
                    return;
                }
                // Detaching before notifying the host means a later end event on the same view
                // will not call onSplashRemoved a second time.
                splashAnimationController.animationView.removeAnimatorListener(this);
                splashAnimationController.host.onSplashRemoved();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        int i = this.kind;
        switch (i) {
            case 0:
                Logger.log("v", "handleLoadingSquadAnimation onAnimationStart");
                return;
            default:
                return;
        }
    }

    private final void onFirstStep(Animator animator) {
    }

    private final void onSecondStep(Animator animator) {
    }

    private final void onThirdStep(Animator animator) {
    }

    private final void onFourthStep(Animator animator) {
    }

    private final void onFifthStep(Animator animator) {
    }

    private final void onSixthStep(Animator animator) {
    }

    private final void onSeventhStep(Animator animator) {
    }

    private final void onEighthStep(Animator animator) {
    }

    private final void onNinthStep(Animator animator) {
    }

    private final void onTenthStep(Animator animator) {
    }
}
