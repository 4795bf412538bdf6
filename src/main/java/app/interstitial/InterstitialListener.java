package app.interstitial;

/**
 * Callbacks reporting how an interstitial show attempt ended: failed, dismissed or shown.
 */
public interface InterstitialListener {
    void onInterstitialFailed();
    void onInterstitialDismissed();
    void onInterstitialShown();
}
