/*
 * Unpacks the shipped map bundle, parses its network into a StationGraph and checks
 * StationSearch.find. Matching ignores case and accents, a name-start match is listed first, and
 * an unmatched query yields an empty list.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.jobs.Station;
import app.jobs.StationGraph;
import app.map.MapBundleStore;
import app.metro.MetroNetwork;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StationSearchTest {
    @Test
    public void partOfANameFindsTheShippedStationsAndNonsenseFindsNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The order matters: the bundle is copied from assets, then unpacked, and only then can
        // its network file be read and parsed.
        MapBundleStore.copyFromAssets(context);
        MapBundleStore.unpack(context);
        StationGraph graph = new MetroNetwork(1).parseNetwork(MapBundleStore.readNetwork(context));

        // The lower-case "zocal" has no accent yet must find exactly Zócalo.
        List<Station> found = StationSearch.find(graph, "zocal");
        assertEquals(1, found.size());
        assertEquals("Zócalo", found.get(0).name);
        // "her" is inside Niños Héroes only; "ba" starts Balderas and is inside Isabel la Católica
        assertEquals("Niños Héroes", StationSearch.find(graph, "her").get(0).name);
        // The expected first hit shows that a match at the start of a name is ranked before a
        // match inside one.
        assertEquals("Balderas", StationSearch.find(graph, "ba").get(0).name);
        assertTrue(StationSearch.find(graph, "xyz").isEmpty());
    }
}
