/*
 * Hosts RouteResultsFragment in a bare FragmentActivity that uses the app theme and a 24-hour
 * clock. The view models and a global AppHolder navigator are wired by hand, and the route data is
 * the shipped network. prepareActivity creates the activity once per test instance, and openSheet
 * fills routing and main and then adds the sheet. awaitRoute and the step-through checks read
 * those fields, so openSheet must come first. online() sets the remote config values that choose
 * between the local route search and the JourneyPlannerServer started on the port of the planner
 * URL.
 */
package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.jobs.StationGraph;
import app.map.MapBundleStore;
import app.metro.MetroNetwork;
import app.routing.MainViewModel;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.search.Endpoint;
import app.search.Route;

import com.melvovio.isubway.R;
import com.melvovio.isubway.routing.RouteListAdapter;
import com.melvovio.isubway.app.AppActivityHolder;
import com.melvovio.view.BottomSheetBehaviour;

import core.AppHolder;

import java.lang.ref.WeakReference;

import journeyplanner.JourneyPlannerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The route sheet on the shipped network: Chapultepec (line 1) to Zócalo (line 2), one change at Pino Suárez. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteSheetTest {
    /**
     * Null until prepareActivity first runs; all helpers of one test then share this activity.
     */
    FragmentActivity activity;
    /**
     * Assigned in openSheet; awaitRoute dereferences it, so awaitRoute is only valid after
     * openSheet.
     */
    RoutingViewModel routing;
    /**
     * Assigned in openSheet; the step-through test reads its leg index and route JSON.
     */
    MainViewModel main;

    /**
     * The theme is set between get() and setup(), so views inflated while the activity is created
     * already use the app theme.
     */
    FragmentActivity prepareActivity() throws Exception {
        if (activity == null) {
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
            activity = controller.get();
            activity.setTheme(R.style.AppTheme);
            controller.setup();
            // A 24-hour clock makes times format as "09:05" and "08:43", which the online test
            // compares against.
            Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
            FrameLayout stepSheet = new FrameLayout(activity);
            // The content view is a plain FrameLayout that carries the id
            // layoutStationSheetLayout, so a view with that id exists in this bare activity.
            stepSheet.setId(R.id.layoutStationSheetLayout);
            activity.setContentView(stepSheet);
        }
        return activity;
    }

    /**
     * The same loading steps as the shipped-network test; the result serves both as the sheet's
     * route data and as the planner server's network.
     */
    static StationGraph shippedNetwork(Context context) throws Exception {
        MapBundleStore.copyFromAssets(context);
        if (!MapBundleStore.isUnpacked(context)) {
            MapBundleStore.unpack(context);
        }
        return new MetroNetwork(1).parseNetwork(MapBundleStore.readNetwork(context));
    }

    JourneyPlannerServer startPlanner() throws Exception {
        // The port comes from the journey_planner_url string, so the sheet's online requests reach
        // this local server. The activity is created first if needed, because reading the string
        // needs it.
        Uri url = Uri.parse(prepareActivity().getString(R.string.journey_planner_url));
        return new JourneyPlannerServer(url.getPort(), shippedNetwork(activity));
    }

    RouteResultsFragment openSheet(String from, String to) throws Exception {
        return openSheet(new Endpoint(from), new Endpoint(to));
    }

    /**
     * Route data, selection, view models and the navigator are all in place before the fragment is
     * added. commitNow runs the fragment's lifecycle synchronously, so its first search sees them.
     */
    RouteResultsFragment openSheet(Endpoint from, Endpoint to) throws Exception {
        prepareActivity();
        routing = new ViewModelProvider(activity).get(RoutingViewModel.class);
        routing.routeData.setValue(shippedNetwork(activity));
        RouteSelection selection = new RouteSelection();
        selection.setFrom(from);
        selection.setTo(to);
        routing.getSelection().setValue(selection);
        main = new ViewModelProvider(activity).get(MainViewModel.class);
        main.activeFragment().setValue("route");
        // mapReady is replaced with a new LiveData that already holds true.
        main.mapReady = new MutableLiveData<>(true);
        AppActivityHolder navigator = new AppActivityHolder();
        navigator.handler = new Handler(Looper.getMainLooper());
        navigator.fragmentManager = activity.getSupportFragmentManager();
        navigator.routeSheet = new BottomSheetBehaviour<>();
        navigator.stationSheet = new BottomSheetBehaviour<>();
        navigator.infoSheet = new BottomSheetBehaviour<>();
        navigator.routingViewModel = new WeakReference<>(routing);
        // AppHolder.Instance is static, so every openSheet call overwrites the navigator that any
        // earlier sheet used.
        AppHolder.Instance = new AppHolder(navigator);
        RouteResultsFragment sheet = new RouteResultsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet, "route").commitNow();
        return sheet;
    }

    /** The texts of the TextViews shown under the view. */
    static String shownTexts(View view) {
        // A TextView yields its own text plus a newline and is not searched further.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // A ViewGroup concatenates its children's texts depth-first, and any other view yields an
        // empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Waits for the route search's background thread to post its result. */
    Route awaitRoute() throws InterruptedException {
        start.StartApp.waitFor(() -> routing.getRouteResult().getValue() != null);
        return (Route) routing.getRouteResult().getValue();
    }

    /** The remote config values the route sheet reads, as a fetch would set them. */
    static void online(boolean enabled) {
        // Only online_routing_enabled changes between tests; the time picker flag is always on.
        java.util.HashMap<String, Object> values = new java.util.HashMap<>();
        values.put("online_routing_enabled", enabled);
        values.put("route_time_picker_enabled", true);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    @Test
    public void itineraryListsEachLegsStops() throws Exception {
        online(false);
        RouteResultsFragment sheet = openSheet("MX-CHA", "MX-ZOC");
        awaitRoute();
        RouteListAdapter adapter = sheet.routeAdapter;
        StringBuilder types = new StringBuilder();
        // Each row's view type is appended with a trailing space, so the expected string ends in a
        // space.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.append(adapter.getItemViewType(i)).append(' ');
        }
        // start, board, line, 6 stops, change, link | board, line, alight, arrival
        assertEquals("1 7 4 5 11 2 10 4 8 3 ", types.toString());
        // the stops row expands into the leg's stops
        sheet.resultsList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.route_item_stops_caption).performClick();
        // Expanding the stops row adds six rows, so ten rows become 16.
        assertEquals(16, adapter.getItemCount());
        // A holder of type 6 is bound at position 4, which is the first expanded stop, so its
        // caption must be Sevilla.
        SchematicTimeViewHolder stop = (SchematicTimeViewHolder) adapter.createViewHolder(sheet.resultsList, 6);
        adapter.bindViewHolder(stop, 4);
        assertEquals("Sevilla", stop.caption.getText().toString());
        // The change row of type 11 sat at position 4 before the expansion and moves to position
        // 10 after the six stops were added.
        SchematicRowViewHolder change = (SchematicRowViewHolder) adapter.createViewHolder(sheet.resultsList, 11);
        adapter.bindViewHolder(change, 10);
        assertEquals("Pino Suárez", change.nameText.getText().toString());
    }

    @Test
    public void swapGivesTheReverseRoute() throws Exception {
        online(false);
        RouteResultsFragment sheet = openSheet("MX-CHA", "MX-ZOC");
        awaitRoute();
        // The swap button exchanges the two ends in the selection, so Zócalo becomes the origin.
        sheet.swapButton.performClick();
        assertEquals("MX-ZOC", routing.getSelection().getValue().getFrom().code);
        // Clearing the result makes awaitRoute wait for the new search instead of returning the
        // old route.
        routing.getRouteResult().setValue(null);
        sheet.startLoading();
        Route route = awaitRoute();
        assertEquals("MX-ZOC", route.getLeg(0).getFromId());
        assertEquals("MX-CHA", route.getLeg(route.legCount() - 1).getToId());
    }

    @Test
    public void sameStationBothEndsShowsTheMessage() throws Exception {
        online(false);
        // The same station as origin and destination must end in the failure layout with the
        // same-station message, not in a route.
        RouteResultsFragment sheet = openSheet("MX-CHA", "MX-CHA");
        awaitRoute();
        // Idling lets the posted UI update show the failure views before they are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, sheet.offlineLayout.getVisibility());
        assertEquals(activity.getString(R.string.route_same_station), sheet.failureMessageText.getText().toString());
    }

    @Test
    public void stepThroughShowsEachLegInTurn() throws Exception {
        online(false);
        RouteResultsFragment sheet = openSheet("MX-CHA", "MX-ZOC");
        Route route = awaitRoute();
        sheet.applyRoutePreference(route.getLeg(0), false);
        ShadowLooper.idleMainLooper();
        RouteFragment steps = (RouteFragment) activity.getSupportFragmentManager().findFragmentByTag("stepthrough");
        // The two-leg route gives three pages in the step-through.
        assertEquals(3, steps.adapter.getItemCount());
        assertEquals("MX-CHA", main.routeJson.getValue().optString("stationAtStart"));
        // Next advances the leg index to 1, whose start station is the change station Pino Suárez
        // (MX-PSU).
        steps.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, (int) main.legIndex.getValue());
        assertEquals("MX-PSU", main.routeJson.getValue().optString("stationAtStart"));
        assertTrue(shownTexts(steps.pager).contains("Change at Pino Suárez"));
    }

    @Test
    public void aWalkStepIsReadOutAsTheWalkItShows() throws Exception {
        online(false);
        // The place sits at Chapultepec with a duration of 5, so the route begins with a walk to
        // that station.
        app.home.Place museum = new app.home.Place("museum", "Museo", "MX-CHA");
        museum.setDuration(5);
        RouteResultsFragment sheet = openSheet(new Endpoint("MX-CHA", museum), new Endpoint("MX-ZOC"));
        Route route = awaitRoute();
        sheet.applyRoutePreference(route.getLeg(0), false);
        ShadowLooper.idleMainLooper();
        RouteFragment steps = (RouteFragment) activity.getSupportFragmentManager().findFragmentByTag("stepthrough");
        TextView walk = steps.pager.findViewById(R.id.leg);
        assertTrue(walk.getText().toString(), walk.getText().toString().contains("Walk to Chapultepec"));
        // The content description must read out exactly the text the walk step shows.
        assertEquals(walk.getText().toString(), walk.getContentDescription().toString());
    }

    @Test
    public void onlineRouteCarriesTheArriveByTimeAndComesBackWithClockTimes() throws Exception {
        online(true);
        // The planner starts before openSheet, so it is already listening when the sheet sends its
        // first request.
        JourneyPlannerServer server = startPlanner();
        try {
            TimePickerViewModel picker = new ViewModelProvider(prepareActivity()).get(TimePickerViewModel.class);
            java.util.Calendar tomorrow = java.util.Calendar.getInstance();
            tomorrow.add(java.util.Calendar.DATE, 1);
            // Arrive-by 09:05 tomorrow is set on the picker's view model before the sheet opens,
            // so the first request carries it.
            picker.modeSelectionLiveData().setValue(TimePickerViewModel.TimeMode.ARRIVE);
            picker.pickedTimePairLiveData().setValue(new util.PairResult(9, 5));
            picker.pickedDateLiveData().setValue(tomorrow.getTime());
            RouteResultsFragment sheet = openSheet("MX-CHA", "MX-ZOC");
            Route route = awaitRoute();
            assertEquals("etime", server.requests.get(0).get("timetype"));
            assertEquals("09:05", server.requests.get(0).get("time"));
            // The date is sent day/month/year with no zero padding, and the month gets 1 added
            // because Calendar.MONTH counts from 0.
            assertEquals(tomorrow.get(java.util.Calendar.DATE) + "/" + (tomorrow.get(java.util.Calendar.MONTH) + 1) + "/"
                    + tomorrow.get(java.util.Calendar.YEAR), server.requests.get(0).get("date"));
            assertEquals("09:05", route.formatArrivalTime(activity));
            // The departure is 22 minutes before the 09:05 arrival, which matches the 22-minute
            // route.
            assertEquals("08:43", route.formatDepartureTime(activity));
            assertTrue(sheet.arriveTimeText.getText().toString().contains("09:05"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void plannerDownShowsTheFailureAndRetryFetchesAgain() throws Exception {
        online(true);
        RouteResultsFragment sheet = openSheet("MX-CHA", "MX-ZOC");
        // No planner is running yet, so the online search fails and the failure layout appears.
        start.StartApp.waitFor(() -> sheet.offlineLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.route_online_failure_title), sheet.failureTitleText.getText().toString());
        assertEquals(View.VISIBLE, sheet.retryText.getVisibility());
        // The planner starts only after the failure is shown, so only the retry can reach it.
        JourneyPlannerServer server = startPlanner();
        try {
            sheet.retryText.performClick();
            assertEquals(2, awaitRoute().legCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineRouteShowsTheChangeAndTotalMinutes() throws Exception {
        online(false);
        RouteResultsFragment sheet = openSheet("MX-CHA", "MX-ZOC");
        Route route = awaitRoute();
        assertEquals(2, route.legCount());
        assertEquals("MX-PSU", route.getLeg(0).getToId());
        // 7 stops of 2 minutes on line 1, the change, 1 stop of 2 minutes on line 2
        assertEquals(14 + 6 + 2, route.durationMinutes());
        // One switch of line gives the text "1 change".
        assertEquals("1 change", sheet.changesText.getText().toString());
        assertEquals("22 mins", sheet.durationText.getText().toString());
        // "Leave now", the time icon (with its picture) and "Arrive by" side by side; "L1" apart from its minutes
        ShadowLooper.idleMainLooper();
        // Window x positions must put the leave time, the swap icon and the arrive time in
        // left-to-right order without overlap.
        assertTrue(right(sheet.leaveTimeText) <= left(sheet.swapTimesImage) && right(sheet.swapTimesImage) <= left(sheet.arriveTimeText));
        assertTrue(sheet.swapTimesImage.getDrawable() != null);
        // Position 2 is the line row, whose station label must end before its time label starts.
        View line = sheet.resultsList.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(right(line.findViewById(R.id.route_item_station)) < left(line.findViewById(R.id.route_item_time)));
    }

    /**
     * The x coordinate of the view within its window.
     */
    static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /**
     * The view's left edge in window coordinates plus its width.
     */
    static int right(View view) {
        return left(view) + view.getWidth();
    }
}
