/*
 * Builds a new home activity through Robolectric directly, finds its settings fragment, clicks one
 * item and checks the view intent that click starts. One test covers the subscriptions page and
 * one the app's store listing.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.isubway.R;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionMenuTest {
    /** App.onCreate runs once per process on a device; each test here makes a new App and home. */
    @After
    public void allowANewApp() {
        // Ends the app process so the next test's activity gets a new App.
        start.StartApp.endProcess();
    }

    /**
     * A fresh home is built for every tap, and the looper is idled so the fragments are added. If
     * several fragments are SettingsFragment, the last one in the manager's list is used. Only the
     * first intent started by the click is returned.
     */
    private static Intent tap(int id) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View settings = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) settings = fragment.getView();
        }
        settings.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void manageSubscriptionOpensTheStoresSubscriptionsPage() {
        Intent sent = tap(R.id.manage);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", sent.getDataString());
    }

    @Test
    public void rateOpensTheStorePage() {
        Intent sent = tap(R.id.navHelp);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("market://details?id=com.melvovio.isubway.mexico", sent.getDataString());
    }
}
