/*
 * Parses the shipped network twice and routes Chapultepec to Zócalo on each graph. The route from
 * the second graph must start on that graph's own station object, so nothing kept from the first
 * search can leak into a new network.
 */
package app.jobs;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import app.map.MapBundleStore;
import app.metro.MetroNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteCacheTest {
    @Test
    public void aNewlyLoadedNetworkIsRoutedOnItsOwnStations() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The bundle is copied from assets and unpacked only when that has not happened yet.
        MapBundleStore.copyFromAssets(context);
        if (!MapBundleStore.isUnpacked(context)) {
            MapBundleStore.unpack(context);
        }
        StationGraph first = new MetroNetwork(1).parseNetwork(MapBundleStore.readNetwork(context));
        // The result is thrown away; this search only gives the router a chance to keep state from
        // the first graph.
        new NetworkRouter(first).getRoute("MX-CHA", "MX-ZOC");
        StationGraph reloaded = new MetroNetwork(1).parseNetwork(MapBundleStore.readNetwork(context));
        RouteLeg leg = new NetworkRouter(reloaded).getRoute("MX-CHA", "MX-ZOC");
        // Compares by identity, not by equality, so a station from the first graph fails the check
        // even when its fields match.
        assertSame(reloaded.findStation("MX-CHA"), leg.platform.station);
    }
}
