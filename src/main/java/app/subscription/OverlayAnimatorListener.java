/*
 * Animator listener that steps through the purchase overlay's Lottie animations. Step 0 fires when
 * the primary animation ends: if the overlay is marked resumed it switches to the secondary
 * animation with a step-2 listener, otherwise it hides everything. Step 1 finishes the fade view's
 * fade-out. Any other step, reached after the secondary animation, reveals the content view with
 * slide and fade animations and schedules a BillingRunnable two seconds later. Only onAnimationEnd
 * does anything.
 */
package app.subscription;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;


public final class OverlayAnimatorListener implements Animator.AnimatorListener {
    public final int step;
    public final OverlayViews views;

    public OverlayAnimatorListener(OverlayViews overlayViews, int i) {
        this.step = i;
        this.views = overlayViews;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        int step = this.step;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (step) {
            case 0: {
                OverlayViews overlayViews = this.views;
                // The listener removes itself first so that a later run of the primary animation
                // doesn't call this branch again.
                overlayViews.primaryAnimation.removeAnimatorListener(this);
                // onPurchasesUpdated sets resumed when the user is subscribed, and resetAnimations
                // clears it.
                if (overlayViews.resumed) {
                    overlayViews.primaryAnimation.setVisibility(View.GONE);
                    overlayViews.secondaryAnimation.setVisibility(View.VISIBLE);
                    overlayViews.secondaryAnimation.addAnimatorListener(new OverlayAnimatorListener(overlayViews, 2));
                    // A repeat count of 0 plays the secondary animation once, so its end event
                    // arrives and leads to the default branch below.
                    overlayViews.secondaryAnimation.setRepeatCount(0);
                    overlayViews.secondaryAnimation.playAnimation();
                } else {
                    overlayViews.hideAnimations();
                    overlayViews.hideViews();
                }
                break;
            }

            case 1:
                // This runs after the alpha fade started in hideViews, so the fade view leaves the
                // layout only once it is fully transparent.
                views.fadeView.setVisibility(View.GONE);
                break;
            default: {
                OverlayViews overlayViews = this.views;
                overlayViews.secondaryAnimation.removeAnimatorListener(this);
                overlayViews.hideAnimations();
                overlayViews.contentView.setVisibility(View.VISIBLE);
                // Starting at alpha 0 lets the alpha animator below fade the content in from
                // invisible.
                overlayViews.contentView.setAlpha(0.0f);
                // The slide takes the top margin from its current value to 0 over the long system
                // animation time, while alpha rises over the medium time.
                MarginAnimation translate = new MarginAnimation(overlayViews, ((RelativeLayout.LayoutParams) overlayViews.contentView.getLayoutParams()).topMargin, 0);
                translate.setDuration(overlayViews.contentView.getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
                overlayViews.contentView.startAnimation(translate);
                overlayViews.contentView.animate().alpha(1.0f).setDuration(overlayViews.contentView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)).start();
                // The kind-10 runnable runs on the overlay's handler 2000 ms after the reveal
                // starts.
                overlayViews.handler.postDelayed(new BillingRunnable(overlayViews, 10), 2000L);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        int step = this.step;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        int step = this.step;
    }
}
