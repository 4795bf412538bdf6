package com.melvovio.isubway.advertising;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import ads.AdStateManager;

/**
 * Follows the home screen for the ads (kind 0): while it is stopped the app counts as in the
 * background, and no interstitial is shown.
 */
public final class AdManager$LifecycleObserver implements LifecycleEventObserver {
    public final int kind;

    public AdManager$LifecycleObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            AdStateManager.getInstance().inBackground = false;
        } else if (event == Lifecycle.Event.ON_STOP) {
            AdStateManager.getInstance().inBackground = true;
        }
    }
}
