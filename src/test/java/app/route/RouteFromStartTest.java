/*
 * Launches the full app through StartApp as a returning user, with the onboarding marked as seen,
 * and drives route choices on the home screen. Online routing is set through RouteSheetTest.online
 * after the launch. The offline test sets both ends on the RoutingViewModel and polls the visible
 * texts. The picking test chooses two stations through the station sheet and checks that the route
 * sheet lies above it and that a row opens the step-through. The online test checks that the
 * StartApp planner server answered exactly once.
 */
package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.search.Endpoint;
import app.search.StationSheetTest;

import com.melvovio.isubway.R;
import com.melvovio.isubway.app.HomeActivity;
import com.melvovio.isubway.onboarding.OnboardingManager;

import journeyplanner.JourneyPlannerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import start.StartApp;

/** From the start (a returning user): Chapultepec (line 1) and Zócalo (line 2) chosen on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RouteFromStartTest {
    /**
     * Set by start() and read by chooseEndsAndWaitFor, so start() must run first in each test.
     */
    Activity home;

    /**
     * Sets Chapultepec and Zócalo as the two ends in one selection and polls until the joined
     * visible texts contain the expected string. It polls at most 100 rounds of 20 ms real sleep
     * plus 100 ms of main-looper time. It returns the last texts even on a miss, so the caller's
     * assertion can print them.
     */
    String chooseEndsAndWaitFor(String expected) throws Exception {
        RoutingViewModel routing = new ViewModelProvider((FragmentActivity) home).get(RoutingViewModel.class);
        RouteSelection selection = new RouteSelection();
        selection.setFrom(new Endpoint("MX-CHA"));
        selection.setTo(new Endpoint("MX-ZOC"));
        routing.getSelection().setValue(selection);
        String texts = "";
        for (int i = 0; i < 100 && !texts.contains(expected); i++) {
            // The real sleep gives the route search's background thread time to run, while idleFor
            // advances the main looper so its posted results show on screen.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            texts = String.join("\n", StartApp.visibleTexts(home.getWindow().getDecorView()));
        }
        return texts;
    }

    void start(boolean online) throws Exception {
        // The commit is synchronous, so the onboarding flag is stored before launch() reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("OnboardingPrefs", 0).edit()
                .putBoolean(OnboardingManager.getSeenKey(), true).commit();
        home = new StartApp().launch();
        RouteSheetTest.online(online);
    }

    /** App.onCreate runs once per process on a device; each test makes a new App and home. */
    @After
    public void allowANewApp() {
        start.StartApp.endProcess();
    }

    @Test
    public void offlineRouteShowsTheChangeAndTotalMinutes() throws Exception {
        start(false);
        String texts = chooseEndsAndWaitFor("22 mins");
        // Passing the texts as the message shows what was on screen when the check fails.
        assertTrue(texts, texts.contains("22 mins") && texts.contains("1 change"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoPicksShowTheRouteOverTheStationSheetAndARowTapTheSteps() throws Exception {
        start(false);
        HomeActivity home = (HomeActivity) this.home;
        // Zócalo is picked first and Chapultepec second, using partial names as search text.
        StationSheetTest.pick(home, "zocal");
        StationSheetTest.pick(home, "chapul");
        RouteResultsFragment sheet = (RouteResultsFragment) home.getSupportFragmentManager().findFragmentByTag("route");
        // More than two rows means the results list has been filled past its first entries.
        StartApp.waitFor(() -> sheet.resultsList.getChildCount() > 2);
        // the route sheet lies over the station sheet, its summary on screen
        ViewGroup sheets = home.findViewById(R.id.coordinatorLayout);
        // A later child index in the coordinator layout is drawn on top, so the route sheet lies
        // over the station sheet.
        assertTrue(sheets.indexOfChild(home.routeSheetLayout) > sheets.indexOfChild(home.stationSheetLayout));
        assertTrue(StationSheetTest.onScreen(sheet.durationText) && StationSheetTest.onScreen(sheet.changesText));
        sheet.resultsList.getChildAt(1).performClick();
        // Runs one second of main-looper time so the tap's fragment transaction and sheet changes
        // settle.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        RouteFragment steps = (RouteFragment) home.getSupportFragmentManager().findFragmentByTag("stepthrough");
        // The info sheet's peek height must follow the value the view model gives for the
        // step-through.
        assertEquals((int) home.viewModel.stepPeekHeight().getValue(), home.fragmentNavigator.infoSheet.getPeekHeight());
        assertTrue(StationSheetTest.onScreen(steps.pager.findViewById(R.id.leg)) && StationSheetTest.onScreen(steps.nextButton));
    }

    @Test
    public void onlineRouteComesBackFromTheReplacementPlanner() throws Exception {
        start(true);
        JourneyPlannerServer server = StartApp.planner;
        try {
            String texts = chooseEndsAndWaitFor("1 change");
            // Exactly one request shows the shown route came from a single planner call.
            assertTrue(texts, texts.contains("1 change") && server.requests.size() == 1);
        } finally {
            server.stop();
        }
    }
}
