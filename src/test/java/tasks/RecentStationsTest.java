/*
 * Runs the station-pick task once for each of seven codes and checks the stored recent list and
 * the value posted to the view model. The test uses a plain Application through @Config, so the
 * manifest's Application class is not created and StartApp's servers are not involved.
 */
package tasks;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import app.core2.AppHelper;
import app.routing.MainViewModel;

import java.util.ArrayList;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentStationsTest {
    @Test
    public void pickedStationsAreKeptNewestFirstAtMostFiveAndPosted() {
        Context context = RuntimeEnvironment.getApplication();
        MainViewModel viewModel = new MainViewModel();
        // Picks are oldest first, and MX-SEV comes twice. Newest first and cut to five, they give
        // SEV, SAG, BAL, CUA, INS, so MX-CHA falls off.
        for (String code : new String[] {"MX-CHA", "MX-SEV", "MX-INS", "MX-CUA", "MX-BAL", "MX-SAG", "MX-SEV"}) {
            new DispatchTask(viewModel, context, null, code, "cluster").run();
        }
        ArrayList<Pair<String, String>> recents = AppHelper.getRecentStations(context);
        assertEquals(5, recents.size());
        assertEquals("MX-SEV", recents.get(0).getFirst());
        assertEquals("MX-SAG", recents.get(1).getFirst());
        assertEquals("MX-INS", recents.get(4).getFirst());
        // The list reaches the LiveData through the main thread, so the looper is idled before the
        // posted value is compared with the stored list.
        ShadowLooper.idleMainLooper();
        assertEquals(recents, viewModel.getRecentsLiveData(context).getValue());
    }
}
