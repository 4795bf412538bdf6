/*
 * Opens the left drawer of the home screen and taps the second tile of its shortcut strip twice.
 * The first tap comes before the map-data server offers the file and must end in an AlertDialog.
 * After "bus" is added to the server's PDF names, a second tap on the same tile must add a
 * PdfMapFragment tagged "remotePdf" for "bus.pdf" and leave a non-empty copy in the cache
 * directory.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.R;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.search.StationSheetTest;
import mapdata.MapDataServer;

/** From the start: the left drawer's strip of remote PDF maps (remote config "extra_maps_info") and the PDF-host replacement. */
@RunWith(RobolectricTestRunner.class)
public class PdfDownloadTest {

    /**
     * Ends the StartApp process after each test so the next test can create a fresh App.
     */
    @After
    public void allowANewApp() {
        start.StartApp.endProcess();
    }

    @Test
    public void aShortcutDownloadsAndOpensItsPdfAndA404ShowsTheErrorDialogAndMayBeRetried() throws Exception {
        HomeActivity home = StationSheetTest.startHome();
        // The drawer opens without animation, and idling the main looper lets the strip lay out
        // before its children are read.
        home.fragmentNavigator.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        RecyclerView strip = StationSheetTest.laidOut(home.findViewById(R.id.home_shortcut_list));
        MapDataServer server = start.StartApp.mapData;
        try {
            // Index 1 is the strip's second tile, the one tied to the "bus" PDF in this test.
            strip.getChildAt(1).performClick();
            start.StartApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ShadowDialog.getLatestDialog().dismiss();
            // Once the host has the file, a second tap on the failed tile downloads it again.
            server.pdfNames.add("bus");
            strip.getChildAt(1).performClick();
            start.StartApp.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("remotePdf") != null);
        } finally {
            // The server is stopped in the finally block so its port is released even when an
            // assertion fails; the checks below need only the fragment and the cached file.
            server.stop();
        }
        PdfMapFragment page = (PdfMapFragment) home.getSupportFragmentManager().findFragmentByTag("remotePdf");
        assertEquals("bus.pdf", page.requireArguments().getString("ARG_PdfUrl"));
        assertTrue(new File(home.getCacheDir(), "bus.pdf").length() > 0);
    }
}
