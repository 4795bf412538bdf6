/*
 * Robolectric tests of the schematic map screen, each run in a fresh app process. startMap clears
 * the static network and location state, marks onboarding as seen, launches home, finds the map
 * fragment by its "svg_map" tag and waits for its route data. Tests act as the page by sending
 * JSON events to the JavaScript bridge. They check the app's side through the last script the
 * shadow WebView evaluated and through the view models' selection and state. idle runs the main
 * looper between short sleeps, so work posted from background threads runs on the main thread
 * before a check.
 */
package com.melvovio.isubway.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.location.ClientFactory;
import app.location.LocationProvider;
import core.AppHolder;
import app.map.MapJsBridge;
import app.network.NetworkRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import journeyplanner.JourneyPlannerServer;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SchematicMapTest {

    /**
     * Twenty rounds of running the main looper, each followed by a 50 ms pause, take about a
     * second. This lets background work post its results and have them run before the caller
     * asserts.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** App.onCreate runs once per process on a device; each test here makes a new App. */
    @After
    public void allowANewApp() {
        start.StartApp.endProcess();
    }

    /**
     * The resets come before launch because the network live data and the shared provider are
     * static, so they would otherwise keep what an earlier test in the same JVM left there.
     */
    private static MapFragment startMap() throws Exception {
        // A new process: no network loaded yet, and the shared location provider is made for this app.
        NetworkRepository.liveData().setValue(null);
        LocationProvider.SHARED.setValue(null);
        LocationProvider.SHARED.setResolver(ClientFactory.Companion.getFACTORY());
        // commit writes the flag synchronously, so the launch below already reads onboarding as
        // seen.
        RuntimeEnvironment.getApplication().getSharedPreferences("OnboardingPrefs", 0).edit().putBoolean("seen_with_gdpr", true).commit();
        HomeActivity home = (HomeActivity) new StartApp().launch();
        idle();
        MapFragment map = (MapFragment) home.getSupportFragmentManager().findFragmentByTag("svg_map");
        // The network loads in the background; a tap before it is there is ignored.
        StartApp.waitFor(() -> map.clusterViewModel.routeData.getValue() != null);
        return map;
    }

    /**
     * Builds the bridge's "station:tap" event by concatenating strings, so code is inserted
     * unescaped. The tap coordinates are fixed at 100,200. idle then lets the new selection reach
     * the view models.
     */
    private static void tap(MapJsBridge bridge, String code) throws Exception {
        bridge.jsonHandler("{\"event\":\"station:tap\",\"data\":{\"code\":\"" + code + "\",\"coords\":{\"x\":100,\"y\":200}}}");
        idle();
    }

    /**
     * Walks the page's start-up handshake. The HTML loaded with a base URL carries the script.
     * onPageFinished makes the fragment call the script's init with the SVG. An "initialised"
     * event with a 1000x600 size then sets mapReady.
     */
    @Test
    public void mapPageLoadsWithTheBundlesScriptAndMap() throws Exception {
        MapFragment map = startMap();
        assertNotNull(map);
        ShadowWebView page = shadowOf(map.mapView);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Melvovio.Map"));
        // The page has loaded: the client hands the bundle's map to the page's init.
        page.getWebViewClient().onPageFinished(map.mapView, null);
        // Only the start of the call is checked: the init call with a template literal that opens
        // on the SVG markup.
        assertTrue(page.getLastEvaluatedJavascript().startsWith("javascript:Melvovio.Map.init(`<svg"));
        MapJsBridge bridge = (MapJsBridge) page.getJavascriptInterface("MapView");
        bridge.jsonHandler("{\"event\":\"initialised\",\"data\":{\"width\":1000,\"height\":600}}");
        idle();
        assertEquals(Boolean.TRUE, map.mapViewModel.mapReady.getValue());
        // After the network, the bundle's side data: the region package and the cluster groups.
        StartApp.waitFor(() -> map.clusterViewModel.region != null && map.clusterViewModel.clusterGroups != null);
        Thread.sleep(300);
        assertTrue(map.clusterViewModel.region.contains("mexicocity"));
        assertTrue(map.clusterViewModel.clusterGroups.clusterGroups.containsKey("MX-CHA"));
    }

    /**
     * The first tap on a new map view fills the destination and the second fills the origin. The
     * planner is stopped in finally, so it stops even when the second tap throws.
     */
    @Test
    public void tapsSetBothEndsAndTheRouteIsShownAndStepped() throws Exception {
        MapFragment map = startMap();
        MapJsBridge bridge = (MapJsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView");
        // A new map view fills the destination first, then the origin.
        tap(bridge, "MX-BAL");
        assertEquals("MX-BAL", map.clusterViewModel.getSelection().getValue().getTo().code);
        // Both ends set: the route sheet opens and asks the journey planner, and the map shows its route.
        JourneyPlannerServer planner = StartApp.planner;
        try {
            tap(bridge, "MX-CHA");
        } finally {
            planner.stop();
        }
        assertEquals("MX-CHA", map.clusterViewModel.getSelection().getValue().getFrom().code);
        String shown = shadowOf(map.mapView).getLastEvaluatedJavascript();
        // Passing shown as the message prints the actual script when the check fails.
        assertTrue(shown, shown.startsWith("javascript:Melvovio.Map.showRoute({\"legs\":[{") && shown.contains("MX-CHA"));
        // Stepping to the next leg pans the map along the leg just completed.
        map.routeDataModel.legsJson = new JSONArray().put(new JSONObject().put("start", new JSONObject().put("code", "MX-CHA")));
        map.mapViewModel.legIndex.setValue(1);
        map.mapViewModel.routeJson.setValue(new JSONObject().put("stationAtStart", "MX-BAL"));
        idle();
        assertTrue(shadowOf(map.mapView).getLastEvaluatedJavascript().contains("Melvovio.Map.panAlongClusters([{\"code\":\"MX-CHA\"}"));
    }

    /** Back from a station clears the map; the page's answer to the clear comes with no page open. */
    @Test
    public void backFromAStationClearsTheMapWithNoPageOpen() throws Exception {
        MapFragment map = startMap();
        MapJsBridge bridge = (MapJsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView");
        // The tap opens a station page first, so that back has a page to leave.
        tap(bridge, "MX-BAL");
        map.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        idle();
        // This event plays the page's answer to the clear, arriving after back has already closed
        // the page.
        bridge.jsonHandler("{\"event\":\"map:clear\",\"data\":{}}");
        idle();
        assertEquals("map", map.mapViewModel.activeFragment().getValue());
    }

    /** A tapped end's marker names its station by the label the page's map shows there, where the page script places it. */
    @Test
    public void aTappedEndsMarkerNamesItsStationByThePagesLabel() throws Exception {
        // The SVG is captured right after onPageFinished, while the init call is the last
        // evaluated script; after the tap, the last script is the marker call instead.
        MapFragment map = startMap();
        ShadowWebView page = shadowOf(map.mapView);
        page.getWebViewClient().onPageFinished(map.mapView, null);
        String svg = page.getLastEvaluatedJavascript();
        tap((MapJsBridge) page.getJavascriptInterface("MapView"), "MX-BAL");
        assertTrue(page.getLastEvaluatedJavascript().startsWith("javascript:Melvovio.Map.addMarker('to', \"Balderas\""));
        // The text from the station's group to its first closing tag is that station's group; its
        // last text element must be the same label the marker call used.
        String station = svg.substring(svg.indexOf("<g id=\"MX-BAL\">"));
        assertTrue(station.substring(0, station.indexOf("</g>")).endsWith(">Balderas</text>"));
    }

    @Test
    public void locateWithNoEndsSelectsTheNearestStation() throws Exception {
        MapFragment map = startMap();
        // With no ends set, the locate button asks the page for its nearest station instead of
        // switching maps.
        map.fab.performClick();
        assertTrue(shadowOf(map.mapView).getLastEvaluatedJavascript().contains("Melvovio.Map.getNearestStation("));
        MapJsBridge bridge = (MapJsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView");
        // Calls the answer handler directly, as the page would, with its first two arguments as
        // they stand; the answered code becomes the origin.
        bridge.onGetNearestStationForMapSwitch("1", "12", "MX-INS");
        idle();
        assertEquals("MX-INS", map.clusterViewModel.getSelection().getValue().getFrom().code);
    }

    @Test
    public void getHereMakesTheStationNearestTheDeviceTheOrigin() throws Exception {
        // The permission and the last known GPS fix are set before startMap, so the app's location
        // lookup finds them once the app is running.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.4238);
        here.setLongitude(-99.1628);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MapFragment map = startMap();
        // The tap fills the destination first; clicking the info card then makes the station
        // nearest this fix, expected to be MX-INS, the origin.
        tap((MapJsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView"), "MX-BAL");
        map.infoCard.performClick();
        idle();
        assertEquals("MX-INS", map.clusterViewModel.getSelection().getValue().getFrom().code);
    }

    @Test
    public void scrollingTheMapCollapsesTheStationSheet() throws Exception {
        MapFragment map = startMap();
        tap((MapJsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView"), "MX-BAL");
        // The station sheet's behaviour is read through the app-wide holder's navigator, not
        // through the fragment.
        BottomSheetBehavior<?> stationSheet = AppHolder.Instance.navigator.stationSheet;
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, stationSheet.getState());
        // A 40 px scroll of the WebView stands for the user dragging the map.
        map.mapView.scrollTo(0, 40);
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, stationSheet.getState());
    }
}
