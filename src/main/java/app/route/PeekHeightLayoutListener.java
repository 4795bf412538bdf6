package app.route;

import android.view.ViewTreeObserver;

/**
 * Sets the sheet's peek height once the route title has been laid out, then stops listening.
 */
public final class PeekHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RouteResultsFragment fragment;
    public final int kind;

    public PeekHeightLayoutListener(RouteResultsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        fragment.routeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.updatePeekHeight();
    }
}
