package com.applovin.impl;

import ads.AdStateManager;
import analytics.Analytics;

/**
 * The app's "permission to show" check for interstitials, stored under a merged library name.
 * Kinds 18 and 19 answer for the home screen: no subscription and interstitials not blocked.
 * Kinds 16 and 17 hand the question to the wrapped check (legacy and blended controllers).
 */
public final class N_2 {
    public final N_2 wrapped;
    public final int kind;

    public N_2(int kind) {
        this(null, kind);
    }

    public N_2(N_2 wrapped, int kind) {
        this.wrapped = wrapped;
        this.kind = kind;
    }

    public boolean b() {
        switch (kind) {
            case 16:
            case 17:
                return wrapped.b();
            default:
                return !Analytics.isSubscribed() && !AdStateManager.getInstance().interstitialsBlocked;
        }
    }
}
