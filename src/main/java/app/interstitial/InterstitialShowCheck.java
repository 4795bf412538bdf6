package app.interstitial;

import ads.AdStateManager;
import analytics.Analytics;

/**
 * The app's "permission to show" check for interstitials.
 * Kinds 18 and 19 answer for the home screen: no subscription and interstitials not blocked.
 * Kinds 16 and 17 hand the question to the wrapped check (legacy and blended controllers).
 */
public final class InterstitialShowCheck {
    public final InterstitialShowCheck wrapped;
    public final int kind;

    public InterstitialShowCheck(int kind) {
        this(null, kind);
    }

    public InterstitialShowCheck(InterstitialShowCheck wrapped, int kind) {
        this.wrapped = wrapped;
        this.kind = kind;
    }

    public boolean allowsShow() {
        switch (kind) {
            case 16:
            case 17:
                return wrapped.allowsShow();
            default:
                return !Analytics.isSubscribed() && !AdStateManager.getInstance().interstitialsBlocked;
        }
    }
}
