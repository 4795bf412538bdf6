package app.interstitial;

/** A banner that AdStateManager tells when a purchase removes the ads. */
public interface AdBannerHost {
    void removeAds();
}
