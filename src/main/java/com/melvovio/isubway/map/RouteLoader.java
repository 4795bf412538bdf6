package com.melvovio.isubway.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;

import app.jobs.Station;
import app.jobs.StationGraph;
import app.search.Route;

/**
 * Kind 1 (the route result changed): shows the route. Kind 0 (on showRoute's background thread):
 * posts each leg's drawing, the START and END markers at the route's ends, then a camera move
 * that fits the drawn legs.
 */
public final class RouteLoader implements Runnable {
    public final RouteMapFragment map;
    public final Route route;
    public final int kind;

    public RouteLoader(RouteMapFragment routeMapFragment, Route route, int i) {
        this.map = routeMapFragment;
        this.route = route;
        this.kind = i;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            map.showRoute(route);
            return;
        }
        JSONArray legs = route.getLegs();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i = 0; i < legs.length(); i++) {
            map.mainHandler.post(new RouteBoundsTask(map, legs.optJSONObject(i), i, bounds, 1));
        }
        StationGraph graph = (StationGraph) map.routeViewModel.routeData.getValue();
        String startCode = legs.optJSONObject(0).optJSONObject("start").optString("code");
        String endCode = legs.optJSONObject(legs.length() - 1).optJSONObject("end").optString("code");
        Station start = graph.findStation(startCode);
        Station end = graph.findStation(endCode);
        if (start != null) {
            map.mainHandler.post(new RouteMarkerTask(map, new LatLng(start.latitude, start.longitude), startCode, 1));
        }
        if (end != null) {
            map.mainHandler.post(new RouteMarkerTask(map, new LatLng(end.latitude, end.longitude), endCode, 4));
        }
        map.mainHandler.post(() -> {
            if (map.googleMap != null && !map.polylines.isEmpty()) {
                map.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 48));
            }
        });
    }
}
