package ads;

/** Remembers that an interstitial has been shown in this process. */
public final class AdShownTracker {
    private static AdShownTracker instance;
    public boolean adWasShown;

    public static synchronized AdShownTracker getInstance() {
        if (instance == null) {
            instance = new AdShownTracker();
        }
        return instance;
    }
}
