package com.applovin.impl.communicator;

import app.interstitial.InterstitialRetryTask;

/**
 * The app's runnable stored under a merged library name. Kind 28: the interstitial retry timer
 * has fired, show the blended interstitial now (on the UI thread).
 */
public final class b_2 implements Runnable {
    public final Object target;
    public final int kind;

    public b_2(Object target, int kind) {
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
