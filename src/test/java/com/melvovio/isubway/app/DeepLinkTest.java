package com.melvovio.isubway.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import app.routing.RouteSelection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @After
    public void endProcess() {
        StartApp.endProcess();
    }

    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("isubway://mexico/" + path));
    }

    /**
     * A route link starts the app and waits for the network; both its ends stay through the splash's
     * reveal. Opened while the app runs, a link sets both ends; an unknown link shows the failure dialog.
     */
    @Test
    public void routeLinksSetTheEndsAndAnUnknownLinkShowsTheFailureDialog() throws Exception {
        StartApp app = new StartApp();
        HomeActivity home = (HomeActivity) app.launch(true, link("from/MX-BAR/to/MX-NHE"));
        assertEquals("MX-BAR", home.routeViewModel.getSelection().getValue().fromLabel());
        assertEquals("MX-NHE", home.routeViewModel.getSelection().getValue().toLabel());

        app.follow(link("from/MX-ZOC/to/MX-CHA"));
        RouteSelection selection = home.routeViewModel.getSelection().getValue();
        assertEquals("MX-ZOC", selection.fromLabel());
        assertEquals("MX-CHA", selection.toLabel());

        app.follow(link("nosuchpage"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("notificationFailure"));
    }
}
