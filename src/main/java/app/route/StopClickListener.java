/*
 * Click handler for a row in the route list: it maps its row index to a route position through the
 * adapter, picks the leg there or the one after it, and passes it to the row view factory's route
 * preference with a flag.
 */
package app.route;

import android.view.View;

import com.melvovio.isubway.routing.RouteListAdapter;

public final class StopClickListener implements View.OnClickListener {
    public final int index;
    public final int kind;
    public final RouteListAdapter routing;

    /**
     * The parameter order differs from the fields: n is the row index, n2 the kind.
     */
    public StopClickListener(RouteListAdapter adapter, int n, int n2) {
        this.kind = n2;
        this.routing = adapter;
        this.index = n;
    }

    @Override
    public final void onClick(View view) {
        int n = kind;
        switch (n) {
            // Any kind outside 0 to 6 passes the row's own leg with true; kinds 0, 1, 2 and 4 pass
            // that same leg with false.
            default: {
                this.routing.rowViewFactory.applyRoutePreference(this.routing.route.getLeg(this.routing.getRouteIndex(this.index)), true);
                break;
            }
            // Kinds 3, 5 and 6 target the leg after the row's route position: for route position 2
            // they call getLeg(3).
            case 6: {
                RouteListAdapter adapter = this.routing;
                this.routing.rowViewFactory.applyRoutePreference(adapter.route.getLeg(adapter.getRouteIndex(this.index) + 1), false);
                break;
            }
            case 5: {
                RouteListAdapter adapter = this.routing;
                this.routing.rowViewFactory.applyRoutePreference(adapter.route.getLeg(adapter.getRouteIndex(this.index) + 1), false);
                break;
            }
            case 4: {
                this.routing.rowViewFactory.applyRoutePreference(this.routing.route.getLeg(this.routing.getRouteIndex(this.index)), false);
                break;
            }
            case 3: {
                RouteListAdapter adapter = this.routing;
                this.routing.rowViewFactory.applyRoutePreference(adapter.route.getLeg(adapter.getRouteIndex(this.index) + 1), false);
                break;
            }
            case 2: {
                this.routing.rowViewFactory.applyRoutePreference(this.routing.route.getLeg(this.routing.getRouteIndex(this.index)), false);
                break;
            }
            case 1: {
                this.routing.rowViewFactory.applyRoutePreference(this.routing.route.getLeg(this.routing.getRouteIndex(this.index)), false);
                break;
            }
            case 0: {
                this.routing.rowViewFactory.applyRoutePreference(this.routing.route.getLeg(this.routing.getRouteIndex(this.index)), false);
                break;
            }
        }
    }
}
