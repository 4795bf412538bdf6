/*
 * Starts the app as a returning user and checks that the home screen is in front with the splash
 * gone and the search card shown. launch() takes a fresh install when -Dstart.firstRun=true, and
 * that would fail the HomeActivity check.
 */
package start;

import android.app.Activity;
import android.view.View;

import com.melvovio.isubway.R;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void endProcess() {
        StartApp.endProcess();
    }

    @Test
    public void startReachesHomeWithSplashGone() throws Exception {
        Activity front = new StartApp().launch();
        assertTrue(front instanceof HomeActivity);
        HomeActivity home = (HomeActivity) front;
        // Checks both the flag and the overlay's visibility, so a flag cleared without hiding the
        // overlay still fails.
        assertFalse(home.isSplashPending);
        assertEquals(View.GONE, home.findViewById(R.id.splashOverlay).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.searchCard).getVisibility());
    }
}
