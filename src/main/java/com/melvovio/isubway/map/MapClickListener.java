/*
 * Handles clicks on the map screen's buttons, with the kind given at construction choosing the
 * action on the fragment's map and cluster view models. Kind 0 locates a station, kind 1 starts
 * the get-here flow or asks for location permission, and any other kind confirms the current route
 * and logs it.
 */
package com.melvovio.isubway.map;

import android.view.View;

import analytics.Analytics;
import app.search.Route;
import app.location.LocationProvider;
import app.subscription.Logger;
import navigation.LocationRequester;

public final class MapClickListener implements View.OnClickListener {
    // Selects which button this instance handles
    public final int kind;
    public final MapFragment fragment;

    public MapClickListener(final MapFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view)
    {
        final MapFragment fragment = this.fragment;
        switch(this.kind)
        {
            case 0:
                // Acts only once route data has loaded. With both ends empty it asks for the
                // nearest station, with one end set it locates that end, and with both set it does
                // nothing here. The fab state is logged in every case.
                if (fragment.clusterViewModel.routeData.getValue() != null) {
                    if ((fragment.clusterViewModel.getFromText() == null) && (fragment.clusterViewModel.getToText() == null)) {
                        fragment.mapView.getNearestStation();
                    }
                    else if ((fragment.clusterViewModel.getFromText() == null) && (fragment.clusterViewModel.getToText() != null)) {
                        fragment.mapViewModel.getStationToLocate().setValue(fragment.clusterViewModel.getToText());
                    }
                    else if ((fragment.clusterViewModel.getFromText() != null) && (fragment.clusterViewModel.getToText() == null)) {
                        fragment.mapViewModel.getStationToLocate().setValue(fragment.clusterViewModel.getFromText());
                    }
                }
                Analytics.logFabState(fragment.fab, false);
                break;
            case 1:
                Logger.info("N", "get here tapped");
                LocationProvider locationProvider = LocationProvider.SHARED.resolve(fragment.getContext());
                // Without location permission the flow is not started; fine and coarse location
                // are requested together through the fragment's launcher instead.
                if (LocationProvider.hasLocationPermission(fragment.getContext())) {
                    LocationRequester.startGetHere(fragment, fragment.mapViewModel, fragment.clusterViewModel);
                } else {
                    fragment.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                }
                break;
            // Every kind other than 0 and 1 lands here.
            default:
                // Confirms only when the view model is ready, the active page is "route" and a
                // route result exists; the first leg of that route is then logged.
                if (fragment.mapViewModel.isReady() && "route".equals(fragment.mapViewModel.activeFragment().getValue()) && fragment.clusterViewModel.getRouteResult().getValue() != null) {
                    fragment.mapViewModel.confirmRoute();
                    Analytics.logRouteOption(((Route) fragment.clusterViewModel.getRouteResult().getValue()).getLeg(0), Boolean.FALSE);
                    Analytics.logEvent("route_built");
                }
                break;
        }
    }
}
