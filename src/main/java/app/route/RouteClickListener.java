package app.route;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import core.AppHolder;
import app.subscription.Logger;
import app.routing.RouteSelection;


/**
 * Kind 0 is the route sheet's swap button, with a RouteResultsFragment as target. The material
 * library's own kinds stand in leftout/app/route/RouteClickListener.java.
 */
public final class RouteClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public RouteClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean updateMenu = true;
        switch (this.kind) {
            case 0:
                final RouteResultsFragment routeResultsFragment = (RouteResultsFragment) this.target;
                // The swap runs only if the sheet is ready, the a_2.A check on "route" passes, and
                // the current selection has both a from and a to. Otherwise the tap does nothing.
                if (routeResultsFragment.sheetViewModel.isReady() && "route".equals(routeResultsFragment.sheetViewModel.activeFragment().getValue()) && routeResultsFragment.routeViewModel.getSelection().getValue().getFrom() != null && routeResultsFragment.routeViewModel.getSelection().getValue().getTo() != null) {
                    routeResultsFragment.routeViewModel.swapSelection();
                    Logger.debug("P", "swap pressed");
                    // The button's listener is removed, so further taps do nothing until it is
                    // set on it again 10 ms later on the current looper.
                    routeResultsFragment.swapButton.setOnClickListener(null);
                    AppHolder.Instance.navigator.trackSwap();
                    new Handler(Looper.myLooper()).postDelayed(() -> routeResultsFragment.swapButton.setOnClickListener(this), 10L);
                }
                break;
            default:
                break;
        }
    }
}
