package app.interstitial;

/** The target of the legacy interstitial retry timer (DispatchTask kind 0): told when the retry time is up. */
public interface TimerCallback {
    void onTimer();
}
