package app.interstitial;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * State of the legacy (non-blended) interstitial schedule: its limits, the screen it shows on and
 * its retry timer.
 */
public final class NormalAdState {
    public long lastShownTime;
    public boolean enabled;
    public long periodSeconds;
    public long maxAdsPerPeriod;
    public long minIntervalSeconds;
    public WeakReference activityRef;
    /** The loaded ad, null while none is ready. */
    public Object ad;
    /** Failed loads in a row. */
    public long count;
    public Timer timer;
    public InterstitialShowCheck callback;
}
