package com.melvovio.isubway.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.map.MapJsBridge;
import app.routing.RouteSelection;

import org.json.JSONArray;
import org.json.JSONObject;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SchematicMapTest {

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

    private static MapFragment startMap() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("OnboardingPrefs", 0).edit().putBoolean("seen_with_gdpr", true).commit();
        HomeActivity home = (HomeActivity) new StartApp().launch();
        idle();
        return (MapFragment) home.getSupportFragmentManager().findFragmentByTag("svg_map");
    }

    private static void tap(MapJsBridge bridge, String code) throws Exception {
        bridge.jsonHandler("{\"event\":\"station:tap\",\"data\":{\"code\":\"" + code + "\",\"coords\":{\"x\":100,\"y\":200}}}");
        idle();
    }

    @Test
    public void mapPageLoadsWithTheBundlesScriptAndMap() throws Exception {
        MapFragment map = startMap();
        assertNotNull(map);
        ShadowWebView page = shadowOf(map.mapView);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Melvovio.Map"));
        // The page has loaded: the client hands the bundle's map to the page's init.
        page.getWebViewClient().onPageFinished(map.mapView, null);
        assertTrue(page.getLastEvaluatedJavascript().startsWith("javascript:Melvovio.Map.init(`<svg"));
        MapJsBridge bridge = (MapJsBridge) page.getJavascriptInterface("MapView");
        bridge.jsonHandler("{\"event\":\"initialised\",\"data\":{\"width\":1000,\"height\":600}}");
        idle();
        assertEquals(Boolean.TRUE, map.mapViewModel.mapReady.getValue());
    }

    @Test
    public void tapsSetBothEndsAndTheRouteIsShownAndStepped() throws Exception {
        MapFragment map = startMap();
        MapJsBridge bridge = (MapJsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView");
        // A new map view fills the destination first, then the origin.
        tap(bridge, "MX-BAL");
        assertEquals("MX-BAL", map.clusterViewModel.getSelection().getValue().getTo().code);
        tap(bridge, "MX-CHA");
        assertEquals("MX-CHA", map.clusterViewModel.getSelection().getValue().getFrom().code);
        // The route sheet plans the route between the ends (here the app's router is asked directly).
        RouteSelection ends = map.clusterViewModel.getSelection().getValue();
        map.clusterViewModel.getRouteResult().setValue(map.clusterViewModel.getRoute(ends.getFrom(), ends.getTo()));
        idle();
        String shown = shadowOf(map.mapView).getLastEvaluatedJavascript();
        assertTrue(shown, shown.startsWith("javascript:Melvovio.Map.showRoute({\"legs\":[{") && shown.contains("MX-CHA"));
        // Stepping to the next leg pans the map along the leg just completed.
        map.routeDataModel.legsJson = new JSONArray().put(new JSONObject().put("start", new JSONObject().put("code", "MX-CHA")));
        map.mapViewModel.legIndex.setValue(1);
        map.mapViewModel.routeJson.setValue(new JSONObject().put("stationAtStart", "MX-BAL"));
        idle();
        assertTrue(shadowOf(map.mapView).getLastEvaluatedJavascript().contains("Melvovio.Map.panAlongClusters([{\"code\":\"MX-CHA\"}"));
    }

    @Test
    public void locateWithNoEndsSelectsTheNearestStation() throws Exception {
        MapFragment map = startMap();
        map.fab.performClick();
        assertTrue(shadowOf(map.mapView).getLastEvaluatedJavascript().contains("Melvovio.Map.getNearestStation("));
        MapJsBridge bridge = (MapJsBridge) shadowOf(map.mapView).getJavascriptInterface("MapView");
        bridge.onGetNearestStationForMapSwitch("1", "12", "MX-INS");
        idle();
        assertEquals("MX-INS", map.clusterViewModel.getSelection().getValue().getFrom().code);
    }
}
