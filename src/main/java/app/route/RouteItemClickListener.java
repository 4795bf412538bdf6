/*
 * Click handler for one row of the route list. It picks a leg of adapter.route and passes it, with
 * a flag, to the results fragment's applyRoutePreference. When the next row has view type 3, or
 * when this row's leg is the route's primary leg, it uses the route index of this row's own
 * position and passes true. In every other case it uses the route index of the next row and passes
 * false.
 */
package app.route;

import android.view.View;

import com.melvovio.isubway.routing.RouteListAdapter;

import app.search.JourneyLeg;

public final class RouteItemClickListener implements View.OnClickListener
{
    public final int position;
    public final JourneyLeg segment;
    public final RouteListAdapter adapter;

    public RouteItemClickListener(final int position, JourneyLeg segment, RouteListAdapter adapter)
    {
        this.adapter = adapter;
        this.position = position;
        this.segment = segment;
    }

    @Override
    public void onClick(View v)
    {
        // now figure out which row was clicked
        int routePosition = position + 1;
        int routeIndex;

        int itemType = adapter.getItemViewType(routePosition);

        RouteResultsFragment presenter = adapter.rowViewFactory;

        if (itemType == 3) {
            // exception for the time row, use its number
            routeIndex = adapter.getRouteIndex(position);
            presenter.applyRoutePreference(adapter.route.getLeg(routeIndex), true);
            return;
        }

        int firstRoute = adapter.route.primaryIndex();
        JourneyLeg primary = adapter.route.getLeg(firstRoute);

        // This is a reference comparison, so only the same JourneyLeg object that getLeg returns
        // for primaryIndex() matches; an equal copy does not.
        if (segment == primary) {
            // user clicked on primary route
            routeIndex = adapter.getRouteIndex(position);
            presenter.applyRoutePreference(adapter.route.getLeg(routeIndex), true);
            return;
        }

        // a different route was selected
        int routeRow = adapter.getRouteIndex(routePosition);

        presenter.applyRoutePreference(adapter.route.getLeg(routeRow), false);
    }
}
