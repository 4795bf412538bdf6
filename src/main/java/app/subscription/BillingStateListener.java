package app.subscription;

public interface BillingStateListener {
    /**
     * The billing state arrives as a plain int, not as a RequestState.
     */
    public abstract void onStateChanged(int mBillingState);
    public abstract void onStarted();
    public abstract void onStop();
    public abstract void onFailure();
}
