package com.melvovio.isubway.map;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melvovio.isubway.R;
import com.melvovio.isubway.app.AppActivityHolder;
import com.melvovio.view.BottomSheetBehaviour;

import app.jobs.Station;
import app.jobs.StationGraph;
import app.map.MapBundleStore;
import app.metro.MetroNetwork;
import app.routing.MainViewModel;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.search.Endpoint;
import core.AppHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The street map on the shipped network (3 lines): lines, station markers, a tapped station, a route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreetMapTest {
    FragmentActivity activity;
    RoutingViewModel routing;
    StationGraph graph;

    RouteMapFragment openStreetMap() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MapBundleStore.copyFromAssets(activity);
        if (!MapBundleStore.isUnpacked(activity)) {
            MapBundleStore.unpack(activity);
        }
        graph = new MetroNetwork(1).parseNetwork(MapBundleStore.readNetwork(activity));
        routing = new ViewModelProvider(activity).get(RoutingViewModel.class);
        routing.routeData.setValue(graph);
        routing.getSelection().setValue(new RouteSelection());
        new ViewModelProvider(activity).get(MainViewModel.class).activeFragment().setValue("map");
        AppActivityHolder navigator = new AppActivityHolder();
        navigator.handler = new Handler(Looper.getMainLooper());
        navigator.fragmentManager = activity.getSupportFragmentManager();
        navigator.stationSheet = new BottomSheetBehaviour<>();
        navigator.routeSheet = new BottomSheetBehaviour<>();
        AppHolder.Instance = new AppHolder(navigator);
        RouteMapFragment map = new RouteMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map, "geo_map").commitNow();
        settle(map);
        return map;
    }

    /** Lets the background drawing post its markers and lines, and the main thread add them. */
    static void settle(RouteMapFragment map) throws InterruptedException {
        int seen = -1;
        for (int i = 0; i < 100 && (seen != map.markers.size() + map.polylines.size() || i < 5); i++) {
            seen = map.markers.size() + map.polylines.size();
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static long count(Iterable<?> items, String key, Object value) {
        long n = 0;
        for (Object item : items) {
            Object tag = item instanceof Marker ? ((Marker) item).getTag() : ((Polyline) item).getTag();
            if (tag instanceof JSONObject && value.equals(((JSONObject) tag).opt(key))) n++;
        }
        return n;
    }

    @Test
    public void drawsOneLinePerServiceAndOneMarkerPerStation() throws Exception {
        RouteMapFragment map = openStreetMap();
        assertEquals(graph.services.length, map.polylines.size());
        assertEquals(graph.stations.length, count(map.markers, "type", "STATION"));
        Station balderas = graph.findStation("MX-BAL");
        for (Marker marker : map.markers) {
            if ("MX-BAL".equals(((JSONObject) marker.getTag()).optString("id"))) {
                assertEquals(balderas.latitude, marker.getPosition().latitude, 1e-9);
                assertEquals(balderas.longitude, marker.getPosition().longitude, 1e-9);
            }
        }
    }

    @Test
    public void tappingAStationMarkerSelectsIt() throws Exception {
        RouteMapFragment map = openStreetMap();
        for (Marker marker : map.markers) {
            JSONObject tag = (JSONObject) marker.getTag();
            if ("MX-ZOC".equals(tag.optString("id")) && "STATION".equals(tag.optString("type"))) {
                map.googleMap.markerClickListener.onMarkerClick(marker);
            }
        }
        assertEquals("MX-ZOC", routing.getToText());
    }

    @Test
    public void plannedRouteDrawsItsLegs() throws Exception {
        RouteMapFragment map = openStreetMap();
        RouteSelection selection = new RouteSelection();
        selection.setFrom(new Endpoint("MX-CHA"));
        selection.setTo(new Endpoint("MX-ZOC"));
        routing.getSelection().setValue(selection);
        app.search.Route route = routing.getRoute(selection.getFrom(), selection.getTo());
        routing.getRouteResult().setValue(route);
        settle(map);
        assertEquals(route.legCount(), count(map.polylines, "route", true));
        assertEquals(2, count(map.markers, "type", "ROUTE"));
    }

    @Test
    public void choosingBothEndsMarksEachEndOnce() throws Exception {
        RouteMapFragment map = openStreetMap();
        RouteSelection selection = new RouteSelection();
        selection.setFrom(new Endpoint("MX-CHA"));
        selection.setTo(new Endpoint("MX-ZOC"));
        routing.getSelection().setValue(selection);
        // a station's dot and its title both match the end: one START and one END stop all the same
        assertEquals(2, count(map.markers, "type", "ROUTE"));
    }

    @Test
    public void stepThroughClusterMovesTheCameraToThatStation() throws Exception {
        RouteMapFragment map = openStreetMap();
        routing.getRouteResult().setValue(routing.getRoute(new Endpoint("MX-CHA"), new Endpoint("MX-ZOC")));
        map.highlightRouteLeg(new JSONObject().put("geo_map_cluster", "MX-PSU"));
        assertEquals(graph.findStation("MX-PSU").latitude, map.googleMap.getCameraPosition().target.latitude, 1e-9);
    }
}
