/*
 * Groups the views of the purchase-progress overlay together with the state that
 * OverlayAnimatorListener reads while stepping through them. resetAnimations is the shared
 * teardown: it clears resumed, sets the primary animation's repeat count to 0, hides both
 * animations and the overlay views, and, when a fragment is set, calls showPurchaseFailure(false,
 * false) on its bindings.
 */
package app.subscription;

import android.os.Handler;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public final class OverlayViews {
    public SubscriptionFragment fragment;
    public View contentView;
    public View fadeView;
    public Handler handler;
    public View bannerView;
    public LottieAnimationView primaryAnimation;
    public LottieAnimationView secondaryAnimation;
    /**
     * True once a subscription has been confirmed. It decides whether the end of the primary
     * animation leads on to the secondary animation or to hiding the overlay.
     */
    public boolean resumed;

    public final void hideViews() {
        // A visible fade view fades out and is set to GONE by the step-1 listener when the fade
        // ends; a fade view that isn't visible is hidden at once.
        if (this.fadeView.getVisibility() == View.VISIBLE) {
            this.fadeView.animate().alpha(0.0f).setListener(new OverlayAnimatorListener(this, 1)).start();
        } else {
            this.fadeView.setVisibility(View.GONE);
        }

        this.contentView.setVisibility(View.GONE);
        this.bannerView.setVisibility(View.GONE);
    }

    public final void resetAnimations() {
        this.resumed = false;
        this.primaryAnimation.setRepeatCount(0);
        this.hideAnimations();
        this.hideViews();
        PurchaseDialogFragment fragment2 = this.fragment;
        if (fragment2 != null) {
            fragment2.bindings.showPurchaseFailure(false, false);
        }
    }


    public final void hideAnimations() {
        this.secondaryAnimation.setVisibility(View.GONE);
        this.primaryAnimation.setVisibility(View.GONE);
    }
}
