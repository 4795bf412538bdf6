/*
 * Loads the map bundle shipped in assets into a StationGraph through MetroNetwork and checks its
 * shape. The graph must hold three services, and Balderas must have outgoing links on two
 * services. A route from Chapultepec to Zócalo built by NetworkRouter must start at Chapultepec
 * and ride exactly two services.
 */
package app.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import app.jobs.NetworkRouter;
import app.jobs.RouteLeg;
import app.jobs.Station;
import app.jobs.StationGraph;
import app.map.MapBundleStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShippedNetworkTest {
    /**
     * Copies the bundle from assets, unpacks it only when that has not happened yet, then parses
     * the unpacked network JSON.
     */
    private static StationGraph loadShippedNetwork(Context context) throws Exception {
        MapBundleStore.copyFromAssets(context);
        if (!MapBundleStore.isUnpacked(context)) {
            MapBundleStore.unpack(context);
        }
        return new MetroNetwork(1).parseNetwork(MapBundleStore.readNetwork(context));
    }

    @Test
    public void shippedBundleParsesIntoStationsLinesAndInterchanges() throws Exception {
        StationGraph graph = loadShippedNetwork(RuntimeEnvironment.getApplication());
        assertEquals(3, graph.services.length);
        Station balderas = graph.findStation("MX-BAL");
        assertEquals("Balderas", balderas.name);
        // an interchange of lines 1 and 3: links of two services leave it
        assertEquals(2, java.util.Arrays.stream(balderas.outLinks)
                .map(i -> graph.connections[i].serviceIndex).distinct().count());
        assertNotNull(graph.findService("L2").json.optString("line_background_color"));
    }

    @Test
    public void routeAcrossLinesChangesAtAnInterchange() throws Exception {
        StationGraph graph = loadShippedNetwork(RuntimeEnvironment.getApplication());
        // Chapultepec (line 1 only) to Zócalo (line 2 only): one change at Pino Suárez
        RouteLeg leg = new NetworkRouter(graph).getRoute("MX-CHA", "MX-ZOC");
        assertEquals("Chapultepec", leg.platform.station.name);
        int services = 0;
        // The walk stops at the first leg with no via, so every counted step is a real movement
        // between stations.
        for (RouteLeg step = leg; step.via != null; step = step.previousLeg) {
            if (step.previousLeg.via == null || step.previousLeg.platform.service != step.platform.service) {
                services++;
            }
        }
        assertEquals(2, services);
    }
}
