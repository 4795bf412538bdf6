/*
 * Click handler that applies a route preference for one stored journey leg through the adapter's
 * row view factory, always passing false; the kind is kept, but the default branch and case 0 make
 * the same call.
 */
package app.route;

import android.view.View;

import com.melvovio.isubway.routing.RouteListAdapter;

import app.search.JourneyLeg;

public final class FlagClickListener implements View.OnClickListener {
    public final int kind;
    public final RouteListAdapter routing;
    public final JourneyLeg item;

    /**
     * Arguments are stored in a different order from the one given: n is the kind, iconSet the
     * leg, adapter the list adapter.
     */
    public FlagClickListener(int n, JourneyLeg iconSet, RouteListAdapter adapter) {
        this.kind = n;
        this.routing = adapter;
        this.item = iconSet;
    }

    @Override
    public final void onClick(View view) {
        int n = kind;
        switch (n) {
            default: {
                this.routing.rowViewFactory.applyRoutePreference(this.item, false);
                break;
            }
            case 0: {
                this.routing.rowViewFactory.applyRoutePreference(this.item, false);
                break;
            }
        }
    }
}
