package app.route;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.search.Endpoint;

import com.melvovio.isubway.onboarding.OnboardingManager;

import journeyplanner.JourneyPlannerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import start.StartApp;

/** From the start (a returning user): Chapultepec (line 1) and Zócalo (line 2) chosen on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RouteFromStartTest {
    Activity home;

    String chooseEndsAndWaitFor(String expected) throws Exception {
        RoutingViewModel routing = new ViewModelProvider((FragmentActivity) home).get(RoutingViewModel.class);
        RouteSelection selection = new RouteSelection();
        selection.setFrom(new Endpoint("MX-CHA"));
        selection.setTo(new Endpoint("MX-ZOC"));
        routing.getSelection().setValue(selection);
        String texts = "";
        for (int i = 0; i < 100 && !texts.contains(expected); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            texts = String.join("\n", StartApp.visibleTexts(home.getWindow().getDecorView()));
        }
        return texts;
    }

    void start(boolean online) throws Exception {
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
        assertTrue(texts, texts.contains("22 mins") && texts.contains("1 change"));
    }

    @Test
    public void onlineRouteComesBackFromTheReplacementPlanner() throws Exception {
        start(true);
        JourneyPlannerServer server = StartApp.planner;
        try {
            String texts = chooseEndsAndWaitFor("1 change");
            assertTrue(texts, texts.contains("1 change") && server.requests.size() == 1);
        } finally {
            server.stop();
        }
    }
}
