package app.subscription;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.monetization.ads.nativeads.view.pager.MultiBannerControlsContainer;

import app.runtime.DispatchRunnable;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final Object target;
    public final int kind;

    public LayoutChangeListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Object obj = this.target;
        // kind 0 expects a SubscriptionFragment, 1 a CarouselLayoutManager, and anything else a
        // MultiBannerControlsContainer.
        switch (kind) {
            case 0:
                PurchaseDialogFragment subscriptionFragment = (SubscriptionFragment) obj;
                // pageIndex is compared with the pager's current height. Any difference posts a
                // rebuild to the main handler instead of running it inside layout.
                if (subscriptionFragment.pageIndex != subscriptionFragment.pager.getHeight()) {
                    Logger2.debug("w", "onLayoutChange detected new size");
                    subscriptionFragment.mainHandler.post(new BillingRunnable(subscriptionFragment, 11));
                }
                break;

            case 1:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)obj;
                // Unchanged bounds are ignored; otherwise the work is posted to run after the
                // current layout pass.
                if(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }

                view.post(new DispatchRunnable(carouselLayoutManager, 15));
                return;

            default:
                MultiBannerControlsContainer.b(((MultiBannerControlsContainer)obj), view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;

        }
    }
}
