package com.melvovio.isubway.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvovio.isubway.app.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.map.MapJsBridge;

@RunWith(RobolectricTestRunner.class)
public class SchematicMapTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void mapPageLoadsWithTheBundlesScriptAndMap() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        MapFragment map = (MapFragment) home.getSupportFragmentManager().findFragmentByTag("svg_map");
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
}
