package com.melvovio.isubway.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {
    @After
    public void endProcess() {
        StartApp.endProcess();
    }

    private static void back(HomeActivity home) {
        home.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Back closes the station sheet: its page goes and the station is no longer selected. */
    @Test
    public void backClosesTheStationSheet() throws Exception {
        HomeActivity home = app.search.StationSheetTest.startHome();
        home.searchInput.requestFocus();
        home.searchInput.setText("balder");
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.searchResultList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("station", home.fragmentNavigator.currentTag());
        back(home);
        assertEquals("map", home.fragmentNavigator.currentTag());
        assertTrue(home.routeViewModel.getSelection().getValue() == null
                || home.routeViewModel.getSelection().getValue().getTo() == null);
    }

    /**
     * Menu -> Acknowledgements -> back returns to the menu; the next back closes the settings drawer,
     * and with nothing left open back is no longer the home screen's.
     * The drawer slides shut over the next frames; a frame's draw runs its computeScroll, which
     * Robolectric's looper alone doesn't, so each frame here does it.
     */
    @Test
    public void backLeavesAMenuPageThenClosesTheSettingsDrawer() throws Exception {
        HomeActivity home = (HomeActivity) new StartApp().launch(true);
        AppActivityHolder navigator = home.fragmentNavigator;
        navigator.drawerLayout.openDrawer(navigator.rightDrawer, false);
        ShadowLooper.idleMainLooper();
        navigator.rightDrawer.findViewById(R.id.navAccount).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("abouturl", navigator.currentTag());
        back(home);
        assertTrue(navigator.drawerLayout.isDrawerOpen(navigator.rightDrawer));
        assertEquals("map", home.viewModel.activeFragment().getValue());
        back(home);
        for (int frame = 0; frame < 50 && navigator.drawerLayout.isDrawerOpen(navigator.rightDrawer); frame++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            navigator.drawerLayout.computeScroll();
        }
        assertFalse(navigator.drawerLayout.isDrawerOpen(navigator.rightDrawer));
        assertFalse(home.backPressedCallback.isEnabled());
    }
}
