package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.R;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import start.StartApp;

/** From the start: the shipped network loads, the home search box lists stations, a pick opens its sheet. */
@RunWith(RobolectricTestRunner.class)
public class StationSheetTest {
    public static HomeActivity startHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("OnboardingPrefs", 0).edit().putBoolean("seen_with_gdpr", true).commit();
        HomeActivity home = (HomeActivity) new StartApp().launch();
        StartApp.waitFor(() -> home.routeViewModel.routeData.getValue() != null);
        return home;
    }

    /** App.onCreate runs once per process on a device; each test here makes a new App and home. */
    @After
    public void allowANewApp() {
        start.StartApp.endProcess();
    }

    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Whether the view is shown inside the window at its full (scaled) height. */
    public static boolean onScreen(View view) {
        Rect shown = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(shown) && shown.height() >= (int) (view.getHeight() * view.getScaleY());
    }

    public static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    public static int bottom(View view) {
        return top(view) + view.getHeight();
    }

    /** Types in the home search box and picks the first station listed. */
    public static void pick(HomeActivity home, String text) {
        home.searchInput.requestFocus();
        home.searchInput.setText(text);
        ShadowLooper.idleMainLooper();
        laidOut(home.findViewById(R.id.searchResultList)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typingListsMatchingStationsOrTheEmptyState() throws Exception {
        HomeActivity home = startHome();
        home.searchInput.requestFocus();
        home.searchInput.setText("zocal");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // the rows are opaque and lie below the search card
        assertNotNull(((View) home.findViewById(R.id.searchStationName).getParent()).getBackground());
        assertTrue(top(home.findViewById(R.id.searchStationName)) >= bottom(home.searchCard));
        RecyclerView list = laidOut(home.findViewById(R.id.searchResultList));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Zócalo", ((TextView) list.getChildAt(0).findViewById(R.id.searchStationName)).getText().toString());

        home.searchInput.setText("xyz");
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemViewType(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickingAStationOpensItsSheetWithNameAndLines() throws Exception {
        HomeActivity home = startHome();
        pick(home, "balder");
        TextView name = home.findViewById(R.id.station_name);
        assertEquals("Balderas", name.getText().toString());
        // Balderas is an interchange: lines 1 and 3, badges of their own size under the name on the sheet
        LinearLayout lines = home.findViewById(R.id.lines_container);
        assertTrue(lines.getChildCount() > 0);
        assertTrue(onScreen(name) && top(name) >= top(home.stationSheetLayout) && bottom(name) <= top(lines));
        assertTrue(lines.getHeight() < home.stationSheetLayout.getHeight() / 3);
        assertEquals("station", home.fragmentNavigator.currentTag());
        assertFalse(onScreen(home.findViewById(R.id.searchStationName)));
    }
}
