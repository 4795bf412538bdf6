package navigation;

import androidx.fragment.app.Fragment;

import app.jobs.Station;
import app.jobs.StationGraph;
import app.location.LocationProvider;
import app.routing.MainViewModel;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.search.Endpoint;
import app.subscription.Logger;

/**
 * "Get here": asks for the device's last location and makes the station nearest to it the route's
 * FROM end, so a route is planned from where the user is to the chosen station.
 */
public final class LocationRequester {

    private LocationRequester() {
    }

    public static void startGetHere(Fragment fragment, MainViewModel mainViewModel, RoutingViewModel routingViewModel) {
        LocationProvider provider = LocationProvider.SHARED.resolve(fragment.requireContext());
        provider.requestLastLocation(fragment.requireActivity(), location -> {
            StationGraph graph = (StationGraph) routingViewModel.getRouteData().getValue();
            Station nearest = location == null || graph == null ? null
                    : graph.nearestStation(location.getLatitude(), location.getLongitude(), true);
            if (nearest == null) {
                Logger.warn("N", "get here: no location or no station near it");
                mainViewModel.locateStatus.setValue(MainViewModel.LocateStatus.FAILED);
                return;
            }
            mainViewModel.locateStatus.setValue(MainViewModel.LocateStatus.FOUND);
            RouteSelection selection = routingViewModel.currentSelection();
            selection.setFrom(new Endpoint(nearest.code));
            routingViewModel.getSelection().setValue(selection);
        });
    }
}
