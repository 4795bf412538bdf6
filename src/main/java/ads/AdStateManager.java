package ads;

import java.util.ArrayList;

/**
 * The app's one ad state: who listens for banner changes and what currently holds ads back.
 */
public final class AdStateManager {
    private static AdStateManager instance;

    /** Banners (AdBannerHost) told when ads are removed. */
    public final ArrayList listeners = new ArrayList();
    /** Set once a purchase removed the ads. */
    public boolean inAppPurchaseState;
    public boolean blocked;
    public boolean loaded;
    /** The app is in the background: no interstitial is shown. */
    public boolean inBackground;
    public boolean interstitialsBlocked;
    /** Skips the next launch interstitial once. */
    public boolean suppressNext;
    public boolean skipConsentCheck;
    public boolean openedFromDeepLink;

    public static synchronized AdStateManager getInstance() {
        if (instance == null) {
            instance = new AdStateManager();
        }
        return instance;
    }
}
