/*
 * Robolectric tests of the street map, reached from the schematic map's locate button.
 * openStreetMap starts home, clicks that button and plays the page's nearest-station answer. It
 * then waits for the "geo_map" fragment and settles it, and fills the home, routing and graph
 * fields that the tests read. Markers and polylines carry JSONObject tags, and tap and count pick
 * items by the tag keys "id", "type" and "route". Because drawing happens in the background and
 * items are added on the main thread, settle polls until their number stops changing.
 */
package com.melvovio.isubway.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import app.jobs.Station;
import app.jobs.StationGraph;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.search.Endpoint;
import app.map.MapJsBridge;
import app.search.Route;
import app.search.StationSheetTest;
import com.melvovio.isubway.app.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.StartApp;

/** From the start (a returning user), the schematic map's locate button switches to the street map over the shipped network (3 lines) and back. */
@RunWith(RobolectricTestRunner.class)
public class StreetMapTest {
    /**
     * Set by openStreetMap and null until it runs.
     */
    HomeActivity home;
    RoutingViewModel routing;
    StationGraph graph;

    /** App.onCreate runs once per process on a device; each test makes a new App and home. */
    @After
    public void allowANewApp() {
        StartApp.endProcess();
    }

    /** From the start, the schematic map's locate button with no ends: the page answers the station nearest its centre. */
    RouteMapFragment openStreetMap() throws Exception {
        home = StationSheetTest.startHome();
        routing = home.routeViewModel;
        MapFragment schematic = (MapFragment) home.getSupportFragmentManager().findFragmentByTag("svg_map");
        schematic.fab.performClick();
        ((MapJsBridge) shadowOf(schematic.mapView).getJavascriptInterface("MapView")).onGetNearestStationForMapSwitch("1", "0", "MX-INS");
        StartApp.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("geo_map") != null);
        RouteMapFragment map = (RouteMapFragment) home.getSupportFragmentManager().findFragmentByTag("geo_map");
        settle(map);
        // Read only after settle, from the routing model's live data; the cast assumes it holds a
        // StationGraph.
        graph = (StationGraph) routing.routeData.getValue();
        return map;
    }

    /**
     * Clicks, through the map's stored click listener, each marker whose tag has this id and type
     * STATION, as a user tap would. With no match nothing is clicked and only settle runs. Each
     * marker's tag is assumed to be a JSONObject.
     */
    static void tap(RouteMapFragment map, String code) throws InterruptedException {
        for (Marker marker : map.markers) {
            JSONObject tag = (JSONObject) marker.getTag();
            if (code.equals(tag.optString("id")) && "STATION".equals(tag.optString("type"))) {
                map.googleMap.markerClickListener.onMarkerClick(marker);
            }
        }
        settle(map);
    }

    /** Lets the background drawing post its markers and lines, and the main thread add them. */
    static void settle(RouteMapFragment map) throws InterruptedException {
        // seen starts at -1, so the first check cannot match. The loop stops once at least five
        // rounds have run and the total of markers and lines is unchanged across one 20 ms pause,
        // or after 100 rounds, about two seconds. For example, totals of 0, 12, 40 and 40 stop as
        // soon as i reaches 5 with the last two equal.
        int seen = -1;
        for (int i = 0; i < 100 && (seen != map.markers.size() + map.polylines.size() || i < 5); i++) {
            seen = map.markers.size() + map.polylines.size();
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Counts items whose tag is a JSONObject holding value under key. Anything that is not a
     * Marker is cast to Polyline. Items with no tag are skipped by the instanceof check, and
     * value.equals lets Boolean.TRUE match a boolean stored in the tag.
     */
    static long count(Iterable<?> items, String key, Object value) {
        long n = 0;
        for (Object item : items) {
            Object tag = item instanceof Marker ? ((Marker) item).getTag() : ((Polyline) item).getTag();
            if (tag instanceof JSONObject && value.equals(((JSONObject) tag).opt(key))) n++;
        }
        return n;
    }

    @Test
    public void theLocateButtonShowsTheStreetMapWithOneLinePerServiceAndOneMarkerPerStation() throws Exception {
        RouteMapFragment map = openStreetMap();
        assertTrue(map.isVisible() && home.getSupportFragmentManager().findFragmentByTag("svg_map").isHidden());
        assertEquals("MX-INS", routing.getFromText());
        // One polyline per service and one STATION marker per station in the shipped graph.
        assertEquals(graph.services.length, map.polylines.size());
        assertEquals(graph.stations.length, count(map.markers, "type", "STATION"));
        Station balderas = graph.findStation("MX-BAL");
        for (Marker marker : map.markers) {
            if ("MX-BAL".equals(((JSONObject) marker.getTag()).optString("id"))) {
                // Marker positions must match the graph's coordinates to within 1e-9 degrees.
                assertEquals(balderas.latitude, marker.getPosition().latitude, 1e-9);
                assertEquals(balderas.longitude, marker.getPosition().longitude, 1e-9);
            }
        }
    }

    @Test
    public void tappingAStationMarkerSelectsIt() throws Exception {
        RouteMapFragment map = openStreetMap();
        tap(map, "MX-ZOC");
        assertEquals("MX-ZOC", routing.getToText());
    }

    /** The route from the start's journey planner is drawn; a second one replaces the first's lines and markers. */
    @Test
    public void plannedRoutesDrawTheirLegsOneRouteAtATime() throws Exception {
        RouteMapFragment map = openStreetMap();
        tap(map, "MX-ZOC");
        // The route is planned and drawn in the background, so the first route lines are waited
        // for.
        StartApp.waitFor(() -> count(map.polylines, "route", true) > 0);
        assertEquals(((Route) routing.getRouteResult().getValue()).legCount(), count(map.polylines, "route", true));
        Object first = routing.getRouteResult().getValue();
        tap(map, "MX-CHA");
        // The second route is known to have arrived once the result is a different object; settle
        // then lets its drawing replace the first's.
        StartApp.waitFor(() -> routing.getRouteResult().getValue() != first);
        settle(map);
        assertEquals(((Route) routing.getRouteResult().getValue()).legCount(), count(map.polylines, "route", true));
        // Exactly two ROUTE markers, one per end, show that the first route's markers were
        // removed.
        assertEquals(2, count(map.markers, "type", "ROUTE"));
    }

    @Test
    public void choosingTheEndsOneAfterTheOtherMarksEachEndOnce() throws Exception {
        RouteMapFragment map = openStreetMap();
        // The same RouteSelection object is set twice, first with only the origin and then with
        // both ends. Two ROUTE markers show the origin was not marked a second time.
        RouteSelection selection = new RouteSelection();
        selection.setFrom(new Endpoint("MX-CHA"));
        routing.getSelection().setValue(selection);
        selection.setTo(new Endpoint("MX-ZOC"));
        routing.getSelection().setValue(selection);
        assertEquals(2, count(map.markers, "type", "ROUTE"));
    }

    /** With both ends set, the locate button leads back: the schematic map locates the station last seen here. */
    @Test
    public void theLocateButtonLeadsBackToTheSchematicMapAtTheLastStationSeen() throws Exception {
        RouteMapFragment map = openStreetMap();
        tap(map, "MX-ZOC");
        map.fab.performClick();
        // Runs the hide and show now, so the fragments' visibility can be checked at once.
        map.getParentFragmentManager().executePendingTransactions();
        assertTrue(map.isHidden() && !map.getParentFragmentManager().findFragmentByTag("svg_map").isHidden());
        LatLng seen = map.googleMap.getCameraPosition().target;
        // The station nearest the camera's target, with the third argument as it stands, must be
        // the one handed back for the schematic map to locate.
        assertEquals(graph.nearestStation(seen.latitude, seen.longitude, true).code, home.viewModel.getStationToLocate().getValue());
    }

    @Test
    public void stepThroughClusterMovesTheCameraToThatStation() throws Exception {
        RouteMapFragment map = openStreetMap();
        // Sets a route result directly instead of through taps, so a route exists before a leg is
        // highlighted.
        routing.getRouteResult().setValue(routing.getRoute(new Endpoint("MX-CHA"), new Endpoint("MX-ZOC")));
        // A "geo_map_cluster" entry names the station whose coordinates the camera moves to.
        map.highlightRouteLeg(new JSONObject().put("geo_map_cluster", "MX-PSU"));
        assertEquals(graph.findStation("MX-PSU").latitude, map.googleMap.getCameraPosition().target.latitude, 1e-9);
    }
}
