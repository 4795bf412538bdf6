package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.android.billingclient.api.ProductDetails;

import app.subscription.CameraListener;

/**
 * Runs an action when an animation ends. Kind 2: the paywall's fade-in is over, so the host activity starts the
 * purchase of the chosen product.
 */
public final class ActionAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;
    public final Object value;

    public ActionAnimatorListener(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 2) {
            ((CameraListener) target).startPurchase((ProductDetails) value);
        }
    }
}
