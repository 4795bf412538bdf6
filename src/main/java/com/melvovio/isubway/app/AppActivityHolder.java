package com.melvovio.isubway.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.isubway.R;
import com.melvovio.isubway.map.MapFragment;
import com.melvovio.isubway.map.RouteMapFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.search.JourneyLeg;
import app.subscription.Logger;

import drawer.DrawerListener;
import drawer.DrawerPosition;

/**
 * The home screen's navigator. It shows fragments in the two drawers and the bottom sheets, keeps
 * the tags of the pages on the back stack (the last one is the current page) and moves the sheets.
 */
public final class AppActivityHolder {
    public FragmentManager fragmentManager;
    public Handler handler;
    public DrawerLayout drawerLayout;
    public View leftDrawer;
    public View rightDrawer;
    /** The side of the drawer the screens open and test (the menu drawer). */
    public int drawerGravity = androidx.core.view.GravityCompat.START;
    public BottomSheetBehavior<?> searchSheet;
    public BottomSheetBehavior<?> routeSheet;
    public BottomSheetBehavior<?> stationSheet;
    public BottomSheetBehavior<?> infoSheet;
    public final ArrayList<DrawerListener> listeners = new ArrayList<>();
    public WeakReference<Object> mainViewModel = new WeakReference<>(null);
    public WeakReference<Object> routingViewModel = new WeakReference<>(null);
    /** Set while the info sheet collapses on a back press. */
    public boolean dismissing;
    public boolean leftDrawerActive;
    public boolean rightDrawerActive;
    private final ArrayList<String> tags = new ArrayList<>();
    /** Set once the tags follow the fragment manager's back stack (see showFragment). */
    private boolean following;

    /** The current page's tag; "map" when no page is open, as the home screen starts. */
    public String currentTag() {
        return tags.isEmpty() ? "map" : tags.get(tags.size() - 1);
    }

    /** Whether the page of this tag is still the current one, so its sheet may open. */
    public boolean canShow(String tag) {
        return tag.equals(currentTag());
    }

    /**
     * Shows the fragment in a drawer or, for BOTTOM and SEARCH, in the sheet its tag names. A
     * fragment with a tag goes on the back stack; one without (a drawer's root page) does not.
     */
    public void showFragment(Fragment fragment, DrawerPosition position, String tag, int enter, int exit,
                             int popEnter, int popExit, String name) {
        if (!following) {
            following = true;
            fragmentManager.addOnBackStackChangedListener(this::popLast);
        }
        int container;
        if (position == DrawerPosition.LEFT) {
            container = leftDrawer.getId();
        } else if (position == DrawerPosition.RIGHT) {
            container = rightDrawer.getId();
        } else if (position == DrawerPosition.SEARCH || "search".equals(tag)) {
            container = R.id.searchSheetLayout;
        } else if ("route".equals(tag)) {
            container = R.id.routeSheetLayout;
        } else if ("station".equals(tag)) {
            container = R.id.stationSheetLayer;
        } else {
            container = R.id.layoutStationSheetLayout;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(container, fragment, tag);
        if (tag != null) {
            transaction.addToBackStack(name != null ? name : tag);
            tags.add(tag);
            followCurrentTag();
        }
        transaction.commit();
    }

    /** Forgets the pages whose fragments have been popped, however the back stack was popped. */
    public void popLast() {
        while (tags.size() > fragmentManager.getBackStackEntryCount()) tags.remove(tags.size() - 1);
        followCurrentTag();
    }

    /** The home screen's active page is the current tag, as HomeActivity sets it after a back press. */
    private void followCurrentTag() {
        if (mainViewModel.get() instanceof app.routing.MainViewModel) {
            ((app.routing.MainViewModel) mainViewModel.get()).activeFragment().setValue(currentTag());
        }
    }

    /** Closes the current page. */
    public void closeSearch() {
        fragmentManager.popBackStackImmediate();
        popLast();
    }

    /** Clears every page from the back stack. */
    public void reset() {
        while (fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.popBackStackImmediate()) {
            popLast();
        }
        tags.clear();
    }

    /**
     * Opens the station search over the home drawer (tag "shortcutSearch", closed with the drawer);
     * arguments carry ARG_searchType and, for a shortcut, ARG_existingCluster.
     */
    public void openSearchScreen(Bundle arguments) {
        Fragment search = fragmentManager.getFragmentFactory().instantiate(leftDrawer.getContext().getClassLoader(), "app.search.SearchFragment");
        search.setArguments(arguments);
        showFragment(search, DrawerPosition.LEFT, "shortcutSearch", 0, 0, 0, 0, null);
    }

    /** Drops the station and route pages once the selection has no ends. */
    public void clearRouteInfo() {
        handler.post(this::reset);
    }

    /** Shows or hides the search box's back button (MainViewModel.searchState). */
    public void setSearchVisible(boolean visible) {
        if (mainViewModel.get() instanceof app.routing.MainViewModel) {
            ((app.routing.MainViewModel) mainViewModel.get()).searchState().setValue(visible);
        }
    }

    public void showRouteSheet() {
        handler.post(new BottomSheetTask(this, 0));
    }

    public void showStationSheet() {
        handler.post(new BottomSheetTask(this, 2));
    }

    /** Hides the station and route sheets and collapses the info sheet, so the map shows. */
    public void showMap() {
        // The schematic map fills the home screen's map container once; later calls only move the sheets.
        if (fragmentManager.findFragmentByTag("svg_map") == null) {
            fragmentManager.beginTransaction().replace(R.id.cardMapContainer, new MapFragment(), "svg_map").commitAllowingStateLoss();
        }
        handler.post(new BottomSheetTask(this, 3));
    }

    /**
     * Opens the route's step-through at a leg, or at its final page. The route sheet has put both
     * in the RoutingViewModel, which RouteFragment reads; it is made by name, as the fragment
     * manager makes it on a restore.
     */
    public void setRoutePreference(JourneyLeg leg, Boolean openAtFinalPage) {
        Fragment steps = fragmentManager.getFragmentFactory().instantiate(getClass().getClassLoader(), "app.route.RouteFragment");
        showFragment(steps, DrawerPosition.BOTTOM, "stepthrough", 0, 0, 0, 0, null);
    }

    /**
     * Shows the street map (RouteMapFragment, tagged "geo_map", made once) in the map container and
     * hides the schematic map until switchToSvgMap; each map redraws its cards and route when shown again.
     */
    public void showGeoMap() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("geo_map") == null) {
            transaction.add(R.id.cardMapContainer, new RouteMapFragment(), "geo_map");
        }
        showOnlyMap(transaction, "geo_map", "svg_map");
    }

    /** Hides the street map, so that the schematic map shows again. */
    public void switchToSvgMap(String stationCode, boolean restored) {
        showOnlyMap(fragmentManager.beginTransaction(), "svg_map", "geo_map");
    }

    /** Shows the map fragment tagged shownTag and hides the one tagged hiddenTag, where they exist. */
    private void showOnlyMap(FragmentTransaction transaction, String shownTag, String hiddenTag) {
        Fragment shown = fragmentManager.findFragmentByTag(shownTag);
        Fragment hidden = fragmentManager.findFragmentByTag(hiddenTag);
        if (shown != null) {
            transaction.show(shown);
        }
        if (hidden != null) {
            transaction.hide(hidden);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Analytics events of the route sheet. */
    public void trackSwap() {
        Logger.logEvent("route", "swap");
    }

    public void trackClusterTap() {
        Logger.logEvent("route", "cluster_tap");
    }

    public void setLeftDrawerActive(boolean active) {
        leftDrawerActive = active;
    }

    public void setRightDrawerActive(boolean active) {
        rightDrawerActive = active;
    }
}
