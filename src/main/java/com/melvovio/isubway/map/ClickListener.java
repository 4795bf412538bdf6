package com.melvovio.isubway.map;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import analytics.Analytics;
import app.location.LocationProvider;
import app.search.Route;
import app.subscription.Logger;
import navigation.LocationRequester;

/**
 * The street map's taps, as MapClickListener's on the schematic map: 0 the location button
 * (locates the one chosen end; with none or both, back to the schematic map), 1 the station card ("get here", asking for location first),
 * 2 the route card (confirms the route), 3 the location permission's answer, 4 a tap on the map.
 */
public final class ClickListener implements View.OnClickListener, ActivityResultCallback<Map<String, Boolean>>,
        GoogleMap.OnMapClickListener {
    public final RouteMapFragment fragment;
    public final int kind;

    public ClickListener(RouteMapFragment routeMapFragment, int i) {
        this.fragment = routeMapFragment;
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        RouteMapFragment fragment = this.fragment;
        if (kind == 0) {
            String from = fragment.routeViewModel.getFromText();
            String to = fragment.routeViewModel.getToText();
            if (from == null && to != null) {
                fragment.mainViewModel.getStationToLocate().setValue(to);
            } else if (from != null && to == null) {
                fragment.mainViewModel.getStationToLocate().setValue(from);
            } else {
                // With no single end to locate, the button leads back to the schematic map.
                fragment.switchToSvgMap();
            }
            Analytics.logFabState(fragment.fab, false);
        } else if (kind == 1) {
            Logger.info("H", "get here tapped");
            if (LocationProvider.hasLocationPermission(fragment.getContext())) {
                LocationRequester.startGetHere(fragment, fragment.mainViewModel, fragment.routeViewModel);
            } else {
                fragment.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
            }
        } else if (fragment.mainViewModel.isReady() && "route".equals(fragment.mainViewModel.activeFragment().getValue())
                && fragment.routeViewModel.getRouteResult().getValue() != null) {
            fragment.mainViewModel.confirmRoute();
            Analytics.logRouteOption(((Route) fragment.routeViewModel.getRouteResult().getValue()).getLeg(0), Boolean.FALSE);
            Analytics.logEvent("route_built");
        }
    }

    @Override
    public final void onActivityResult(Map<String, Boolean> granted) {
        if (granted.containsValue(Boolean.TRUE)) {
            LocationRequester.startGetHere(fragment, fragment.mainViewModel, fragment.routeViewModel);
        }
    }

    @Override
    public final void onMapClick(LatLng point) {
        Logger.debug("H", "onMapClick");
    }
}
