/*
 * Passes DrawerLayout events on to the AppActivityHolder. Closing the right or left drawer first
 * closes certain tagged screens, then marks that drawer inactive, then tells each non-null holder
 * listener which side closed. Opening a drawer only notifies listeners. State changes are logged
 * and record whether a drag is in progress.
 */
package com.melvovio.isubway.app;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import core.AppLog;
import drawer.DrawerEvent;
import drawer.DrawerListener;
import app.subscription.Logger;

public final class DrawerStateListener implements DrawerLayout.DrawerListener {

    public final AppActivityHolder host;
    public final DrawerLayout drawerLayout;

    /**
     * Set when the drawer starts dragging (state 1) and cleared when it returns to idle (state 0).
     */
    public boolean dragging;

    public DrawerStateListener(AppActivityHolder appActivityHolder, DrawerLayout drawerLayout) {
        this.host = appActivityHolder;
        this.drawerLayout = drawerLayout;
        this.dragging = false;
    }

    @Override
    public final void onDrawerClosed(View view) {
        final AppActivityHolder host = this.host;
        // Views are compared by identity with the holder's drawer views; any other view is
        // ignored.
        if (view == host.rightDrawer) {
            Logger.log("g", "right drawer is closed");
            // AppLog.transitioning stays true only while screens close and the drawer is marked
            // inactive, and is reset before listeners run.
            AppLog.transitioning = true;
            // currentTag() is read again before each test, so a screen closed by one test can
            // change what the next test sees.
            if ("debug".equals(host.currentTag())) {
                host.closeSearch();
            }
            if ("abouturl".equals(host.currentTag())) {
                host.closeSearch();
            }
            if ("subscription".equals(host.currentTag())) {
                host.closeSearch();
            }
            if ("debug".equals(host.currentTag())) {
                host.closeSearch();
            }
            host.setRightDrawerActive(false);
            AppLog.transitioning = false;
            // Listeners run after the drawer is marked inactive, so they see the new state; null
            // entries are skipped.
            for (DrawerListener drawerListener : host.listeners) {
                if (drawerListener != null) {
                    drawerListener.onDrawerClosed(DrawerEvent.RIGHT);
                }
            }
        }
        else if (view == host.leftDrawer) {
            Logger.log("g", "left drawer is closed");
            AppLog.transitioning = true;
            if ("shortcutSearch".equals(host.currentTag())) {
                host.closeSearch();
            }
            if ("remotePdf".equals(host.currentTag())) {
                host.closeSearch();
            }
            host.setLeftDrawerActive(false);
            AppLog.transitioning = false;
            for (DrawerListener drawerListener : host.listeners) {
                if (drawerListener != null) {
                    drawerListener.onDrawerClosed(DrawerEvent.LEFT);
                }
            }
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        final AppActivityHolder host = this.host;
        if (view == host.rightDrawer) {
            Logger.log("g", "right drawer is open");
            for (DrawerListener drawerListener : host.listeners) {
                if (drawerListener != null) {
                    drawerListener.onDrawerOpened(DrawerEvent.RIGHT);
                }
            }
            return;
        }
        if (view == host.leftDrawer) {
            Logger.log("g", "left drawer is open");
            for (DrawerListener drawerListener2 : host.listeners) {
                if (drawerListener2 != null) {
                    drawerListener2.onDrawerOpened(DrawerEvent.LEFT);
                }
            }
            return;
        }
        // A view that matches neither drawer still logs the left-drawer message and notifies
        // nobody.
        Logger.log("g", "left drawer is open");
    }

    @Override
    public final void onDrawerSlide(View view, float slideOffset) {
        Logger.log("g", "drawer slide");
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        // DrawerLayout states are 0 idle, 1 dragging and 2 settling; the log records the new state
        // along with whether each drawer is open.
        Logger.log("g", "drawer state change [" + newState + "] left[" + this.drawerLayout.isDrawerOpen(this.host.leftDrawer) + "] right[" + this.drawerLayout.isDrawerOpen(this.host.rightDrawer) + "]");
        this.drawerLayout.isDrawerOpen(this.host.rightDrawer);
        this.drawerLayout.isDrawerOpen(this.host.leftDrawer);
        if (newState == 0) {
            this.drawerLayout.isDrawerOpen(this.host.rightDrawer);
        }
        if (newState == 1) {
            this.dragging = true;
        }
        // Settling (2) leaves dragging unchanged, so a drag stays marked until the drawer is idle.
        if (this.dragging && newState == 0) {
            this.dragging = false;
        }
    }
}
