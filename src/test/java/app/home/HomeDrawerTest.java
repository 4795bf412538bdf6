/*
 * Drives the home screen's left drawer under Robolectric. Each test starts the home activity and
 * opens the drawer without animation. It then clicks through edit mode, the home, work and
 * shortcut tiles and the search page they open. Finally it checks the drawer's rows, the station
 * sheet and what Place and new ShortcutFavouriteViewModels read back. Helpers idle the main looper
 * between steps so posted work and layouts finish before each check.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.R;
import com.melvovio.isubway.app.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.search.StationSheetTest;

/** From the start, through the left drawer (HomeFragment) and the search page it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    HomeActivity home;
    HomeFragment drawer;

    @After
    public void allowANewApp() {
        start.StartApp.endProcess();
    }

    /**
     * Every test calls this first. It sets home and drawer, looking up the drawer fragment by the
     * left drawer container's id once the looper has run the work posted by the opening.
     */
    void openDrawer() throws Exception {
        home = StationSheetTest.startHome();
        home.fragmentNavigator.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        drawer = (HomeFragment) home.getSupportFragmentManager().findFragmentById(home.fragmentNavigator.leftDrawer.getId());
    }

    /**
     * Lays out the drawer's result list and returns its child at position. The tests treat row 0
     * as the home and work tiles and row 1 as the first shortcut.
     */
    View row(int position) {
        ShadowLooper.idleMainLooper();
        return StationSheetTest.laidOut(drawer.resultList).getChildAt(position);
    }

    /**
     * Fills in the search page tagged shortcutSearch that a tile opened, then clicks its first
     * result. The idles let the results arrive and the pick land before the next step.
     */
    void pickInDrawerSearch(String text) {
        ShadowLooper.idleMainLooper();
        View page = home.getSupportFragmentManager().findFragmentByTag("shortcutSearch").requireView();
        ((EditText) page.findViewById(R.id.searchQueryInput)).setText(text);
        ShadowLooper.idleMainLooper();
        StationSheetTest.laidOut(page.findViewById(R.id.searchResultList)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editModeSetsHomeWorkAndAShortcutThatPersist() throws Exception {
        openDrawer();
        // actionText switches edit mode on, in which a tile opens the drawer search instead of its
        // station.
        drawer.actionText.performClick();
        row(0).findViewById(R.id.home_tile_card).performClick();
        pickInDrawerSearch("balder");
        row(0).findViewById(R.id.work_tile_card).performClick();
        pickInDrawerSearch("zocal");
        row(1).performClick();
        pickInDrawerSearch("hidal");
        assertEquals("Balderas", ((TextView) row(0).findViewById(R.id.home_tile_station)).getText().toString());
        assertEquals("Zócalo", ((TextView) row(0).findViewById(R.id.work_tile_station)).getText().toString());
        assertEquals("Hidalgo", ((TextView) row(1).findViewById(R.id.favourite_title)).getText().toString());
        // A fresh view model and Place.loadFavourites read stored data, so these checks show the
        // picks persisted, not only the rows.
        ShortcutFavouriteViewModel afterRestart = new ShortcutFavouriteViewModel();
        assertEquals("MX-BAL", afterRestart.getHomeFavourite(home).getValue().getStationId());
        assertTrue(Place.loadFavourites(home).containsKey("MX-HID"));
    }

    @Test
    public void aFavouriteOpensAsDestinationAndIsRemovedAndHomeClears() throws Exception {
        openDrawer();
        drawer.actionText.performClick();
        row(0).findViewById(R.id.home_tile_card).performClick();
        pickInDrawerSearch("pino");
        row(1).performClick();
        pickInDrawerSearch("hidal");
        // A second click leaves edit mode, so the home tile now opens Pino Suárez in the station
        // sheet.
        drawer.actionText.performClick();
        row(0).findViewById(R.id.home_tile_card).performClick();
        // Advances the looper by a second so delayed work that shows the station runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Pino Suárez", ((TextView) home.findViewById(R.id.station_name)).getText().toString());

        drawer.actionText.performClick();
        // In edit mode, a shortcut's favourite_code view removes that favourite.
        row(1).findViewById(R.id.favourite_code).performClick();
        assertFalse(Place.loadFavourites(home).containsKey("MX-HID"));
        // Two long presses: the first clears home, and the second finds it already empty.
        row(0).findViewById(R.id.home_tile_card).performLongClick();
        row(0).findViewById(R.id.home_tile_card).performLongClick();
        assertNull(new ShortcutFavouriteViewModel().getHomeFavourite(home).getValue());
    }

    /** The drawer hears its closing (edit mode ends) and its opening (picks since show as recents). */
    @Test
    public void theStationSheetSavesAFavouriteAndPicksShowAsRecents() throws Exception {
        openDrawer();
        drawer.actionText.performClick();
        // Closing the drawer must end edit mode, which the enabled flag shows.
        home.fragmentNavigator.drawerLayout.closeDrawer(GravityCompat.START, false);
        assertFalse(drawer.favoritesViewModel.getEnabledFlag().getValue());
        home.searchInput.requestFocus();
        home.searchInput.setText("hidal");
        ShadowLooper.idleMainLooper();
        StationSheetTest.laidOut(home.findViewById(R.id.searchResultList)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The station sheet's favourite button saves the picked station.
        home.findViewById(R.id.stn_favourite_button).performClick();
        assertTrue(Place.loadFavourites(home).containsKey("MX-HID"));

        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        home.fragmentNavigator.drawerLayout.openDrawer(GravityCompat.START, false);
        // The favourite row comes right after the adapter's items, so its index equals their
        // count.
        int recent = drawer.resultAdapter.items.size();
        assertEquals("Hidalgo", ((TextView) row(recent).findViewById(R.id.favourite_title)).getText().toString());
    }

    @Test
    public void theCancelButtonLeavesEditModeAndClosesTheDrawer() throws Exception {
        openDrawer();
        drawer.actionText.performClick();
        assertTrue(home.fragmentNavigator.drawerLayout.isDrawerOpen(GravityCompat.START));
        // the cancel button lies under the list, "Edit" inside the drawer's edge
        ShadowLooper.idleMainLooper();
        View cancel = drawer.requireView().findViewById(R.id.home_cancel_button);
        assertTrue(StationSheetTest.bottom(drawer.resultList) <= StationSheetTest.top(cancel));
        assertTrue(StationSheetTest.onScreen(drawer.actionText) && drawer.actionText.getRight() < home.fragmentNavigator.leftDrawer.getWidth());
        // Cancel must end edit mode, mark the left drawer inactive and clear the search state.
        drawer.requireView().findViewById(R.id.home_cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(drawer.favoritesViewModel.getEnabledFlag().getValue());
        assertFalse(home.fragmentNavigator.leftDrawerActive);
        assertFalse(home.viewModel.searchState().getValue());
    }
}
