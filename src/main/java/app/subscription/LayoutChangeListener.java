/*
 * Layout-change callback that acts according to kind. For kind 0 it compares the target fragment's
 * stored pageIndex with the pager's current height; when they differ, it posts a kind-11
 * BillingRunnable to the fragment's main handler.
 */
package app.subscription;

import android.view.View;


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
        // kind 0 expects a SubscriptionFragment (the library kinds stand in
        // leftout/app/subscription/LayoutChangeListener.java).
        switch (kind) {
            case 0:
                // The cast is to SubscriptionFragment, so a kind-0 target of any other type throws
                // ClassCastException.
                PurchaseDialogFragment subscriptionFragment = (SubscriptionFragment) obj;
                if (subscriptionFragment.pageIndex != subscriptionFragment.pager.getHeight()) {
                    Logger.debug("w", "onLayoutChange detected new size");
                    // Posting runs the follow-up later on the handler's looper, not inside the
                    // layout callback itself.
                    subscriptionFragment.mainHandler.post(new BillingRunnable(subscriptionFragment, 11));
                }
                break;


        }
    }
}
