package app.interstitial;

/**
 * The app's runnable. Kind 28: the interstitial retry timer
 * has fired, show the blended interstitial now (on the UI thread).
 */
public final class ShowRetryInterstitialRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ShowRetryInterstitialRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 28:
                ((InterstitialRetryTask) target).refreshManager.showAdNow();
                return;
            default:
        }
    }
}
