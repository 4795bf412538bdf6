package com.melvovio.isubway.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import app.jobs.Station;
import app.jobs.StationGraph;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.search.Endpoint;
import core.AppHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.StartApp;

/** From the start (a returning user), the navigator shows the street map over the shipped network (3 lines). */
@RunWith(RobolectricTestRunner.class)
public class StreetMapTest {
    RoutingViewModel routing;
    StationGraph graph;

    /** App.onCreate runs once per process on a device; each test makes a new App and home. */
    @After
    public void allowANewApp() {
        StartApp.endProcess();
    }

    RouteMapFragment openStreetMap() throws Exception {
        FragmentActivity home = (FragmentActivity) new StartApp().launch();
        routing = new ViewModelProvider(home).get(RoutingViewModel.class);
        AppHolder.Instance.navigator.showGeoMap();
        home.getSupportFragmentManager().executePendingTransactions();
        RouteMapFragment map = (RouteMapFragment) home.getSupportFragmentManager().findFragmentByTag("geo_map");
        settle(map);
        graph = (StationGraph) routing.routeData.getValue();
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
        // Both ends set: the app asks the journey planner the start runs, and draws its route.
        StartApp.waitFor(() -> routing.getRouteResult().getValue() != null);
        app.search.Route route = (app.search.Route) routing.getRouteResult().getValue();
        settle(map);
        assertEquals(route.legCount(), count(map.polylines, "route", true));
        assertEquals(2, count(map.markers, "type", "ROUTE"));
    }

    @Test
    public void choosingTheEndsOneAfterTheOtherMarksEachEndOnce() throws Exception {
        RouteMapFragment map = openStreetMap();
        RouteSelection selection = new RouteSelection();
        selection.setFrom(new Endpoint("MX-CHA"));
        routing.getSelection().setValue(selection);
        selection.setTo(new Endpoint("MX-ZOC"));
        routing.getSelection().setValue(selection);
        assertEquals(2, count(map.markers, "type", "ROUTE"));
    }

    @Test
    public void switchingBackHidesTheStreetMapAndShowsTheSchematicMap() throws Exception {
        RouteMapFragment map = openStreetMap();
        AppHolder.Instance.navigator.switchToSvgMap(null, false);
        map.getParentFragmentManager().executePendingTransactions();
        assertTrue(map.isHidden() && !map.getParentFragmentManager().findFragmentByTag("svg_map").isHidden());
    }

    @Test
    public void stepThroughClusterMovesTheCameraToThatStation() throws Exception {
        RouteMapFragment map = openStreetMap();
        routing.getRouteResult().setValue(routing.getRoute(new Endpoint("MX-CHA"), new Endpoint("MX-ZOC")));
        map.highlightRouteLeg(new JSONObject().put("geo_map_cluster", "MX-PSU"));
        assertEquals(graph.findStation("MX-PSU").latitude, map.googleMap.getCameraPosition().target.latitude, 1e-9);
    }
}
