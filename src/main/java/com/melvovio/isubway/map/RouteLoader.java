package com.melvovio.isubway.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;

import java.util.ArrayList;

import app.jobs.Station;
import app.jobs.StationGraph;
import app.search.Route;

/**
 * Kind 1 (the route result changed): shows the route. Kind 0 (on showRoute's background thread):
 * posts each leg's drawing, the START and END markers at the route's ends, then a camera move
 * that fits the drawn legs, each while the route is still the route result.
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
        ArrayList<Runnable> drawing = new ArrayList<>();
        for (int i = 0; i < legs.length(); i++) {
            drawing.add(new RouteBoundsTask(map, legs.optJSONObject(i), i, bounds, 1));
        }
        StationGraph graph = (StationGraph) map.routeViewModel.routeData.getValue();
        String startCode = legs.optJSONObject(0).optJSONObject("start").optString("code");
        String endCode = legs.optJSONObject(legs.length() - 1).optJSONObject("end").optString("code");
        Station start = graph.findStation(startCode);
        Station end = graph.findStation(endCode);
        if (start != null) {
            drawing.add(new RouteMarkerTask(map, new LatLng(start.latitude, start.longitude), startCode, 1));
        }
        if (end != null) {
            drawing.add(new RouteMarkerTask(map, new LatLng(end.latitude, end.longitude), endCode, 4));
        }
        drawing.add(() -> {
            if (map.googleMap != null && !map.polylines.isEmpty()) {
                map.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 48));
            }
        });
        // Each route is drawn on its own thread, so a later route's cleanup can reach the main
        // thread before this drawing: a step runs only while its route is still the route result.
        for (Runnable step : drawing) {
            map.mainHandler.post(() -> {
                if (map.routeViewModel.getRouteResult().getValue() == route) {
                    step.run();
                }
            });
        }
    }
}
