/*
 * Launches the app through StartApp and opens the right-hand settings drawer. It clicks the
 * drawer's items and checks the started intents, the feedback dialog, the version lines, the
 * button layout and the analytics consent switch. openSettings launches the home activity once per
 * test and reopens the drawer on each call. The process is ended after each test, so every test
 * starts a new app.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.isubway.app.AppActivityHolder;
import com.melvovio.isubway.mexico.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.search.StationSheetTest;
import core.AppHolder;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    @After
    public void endProcess() {
        // Ends the app process so the next test's launch creates a new App and home.
        StartApp.endProcess();
    }

    /**
     * JUnit builds a new test instance per method, so this is null at each test's start and set by
     * the first openSettings call.
     */
    private Activity home;

    /**
     * Opens the drawer without animation and idles the looper, so its views are attached before
     * the caller clicks them.
     */
    private View openSettings() throws Exception {
        if (home == null) home = new StartApp().launch();
        // The navigator is read from AppHolder on each call, not cached, so it is the one
        // belonging to the running home.
        AppActivityHolder navigator = AppHolder.Instance.navigator;
        navigator.drawerLayout.openDrawer(navigator.rightDrawer, false);
        shadowOf(Looper.getMainLooper()).idle();
        return navigator.rightDrawer;
    }

    /** The drawer slides over the next frames; a frame's draw runs its computeScroll, which the looper alone doesn't. */
    static void slide(AppActivityHolder navigator) {
        // Capped at 50 frames of 20 ms, one second of looper time, and stops as soon as the drawer
        // reports closed.
        for (int frame = 0; frame < 50 && navigator.drawerLayout.isDrawerOpen(navigator.rightDrawer); frame++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            navigator.drawerLayout.computeScroll();
        }
    }

    /**
     * Close, Back and the back button close the drawer; Contact us and the feedback dialog's Send write to support;
     * Privacy policy (the migration button) opens the successor's link, Itineraries and About analytics the privacy
     * policy, the version line (a task on the IO dispatcher) the app's system page.
     */
    @Test
    public void theItemsCloseTheDrawerWriteToSupportAndOpenTheirPages() throws Exception {
        // Each close control gets a freshly opened drawer, and the drawer must end closed after
        // each of the three.
        AppActivityHolder navigator = null;
        for (int id : new int[] {R.id.toolbarClose, R.id.navBack, R.id.backButton}) {
            openSettings().findViewById(id).performClick();
            navigator = AppHolder.Instance.navigator;
            slide(navigator);
            assertFalse(navigator.drawerLayout.isDrawerOpen(navigator.rightDrawer));
        }
        View settings = openSettings();
        settings.findViewById(R.id.navUpgrade).performClick();
        // getNextStartedActivity removes the intent from the queue, so each later check sees only
        // the intent from its own click.
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        settings.findViewById(R.id.feedbackButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The visible texts are the dialog title followed by its two buttons, in that order.
        assertEquals(java.util.Arrays.asList("Send feedback", "Cancel", "Send"), StartApp.visibleTexts(dialog.getWindow().getDecorView()));
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("More lines, please");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the work posted by Send runs before the mail intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        mail = shadowOf(home).getNextStartedActivity();
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("More lines, please", mail.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.privacy).performClick();
        assertEquals("https://example.com/next?source=sidemenu", shadowOf(home).getNextStartedActivity().getDataString());
        // Both items must open the same privacy page with a view intent.
        for (int id : new int[] {R.id.navItineraries, R.id.analyticsText}) {
            settings.findViewById(id).performClick();
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://example.com/privacy", page.getDataString());
        }
        settings.findViewById(R.id.version).performClick();
        // The version click's intent comes from a background task, so the test waits until peek,
        // which does not consume it, sees one, and only then takes it.
        StartApp.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent system = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:" + home.getPackageName(), system.getDataString());
    }

    @Test
    public void theSettingsDrawerShowsTheVersionsAndItsConsentSwitchStopsCollection() throws Exception {
        View settings = openSettings();
        // The version line shows the version name with the version code in parentheses.
        assertEquals("Version 1.0 (1)", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        assertEquals("Map version 4.1", ((TextView) settings.findViewById(R.id.mapVersion)).getText().toString());
        // the floating back and feedback buttons lie above the items, covering none
        assertTrue(Math.max(StationSheetTest.bottom(settings.findViewById(R.id.backButton)), StationSheetTest.bottom(settings.findViewById(R.id.feedbackButton)))
                <= StationSheetTest.top(settings.findViewById(R.id.toolbarClose)));
        Switch consent = settings.findViewById(R.id.analyticsSwitch);
        // performClick toggles a Switch, so forcing it on first means the click always leaves it
        // off, which is the opt-out.
        consent.setChecked(true);
        consent.performClick();
        // The default here is true, so a false result means false was stored, not that the key is
        // absent.
        assertFalse(settings.getContext().getSharedPreferences("Analytics", 0).getBoolean("UserOptedIn", true));
        assertFalse(FirebaseAnalytics.getInstance(settings.getContext()).collectionEnabled);
    }
}
