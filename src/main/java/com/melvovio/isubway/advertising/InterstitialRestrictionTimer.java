/*
 * A countdown timer that, when it finishes, logs and clears isLoading on the
 * BlendedInterstitialManager singleton. Ticks do nothing, and every restriction type leads to the
 * same action.
 */
package com.melvovio.isubway.advertising;

import android.os.CountDownTimer;

import app.subscription.Logger;

public final class InterstitialRestrictionTimer extends CountDownTimer {
    public final int restrictionType;

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    /**
     * Both durations go straight to CountDownTimer in milliseconds; nothing counts down until
     * start() is called.
     */
    public InterstitialRestrictionTimer(long millisInFuture, long countDownInterval, int restrictionType) {
        super(millisInFuture, countDownInterval);
        this.restrictionType = restrictionType;
    }

    private final void onTickIgnored(long millisUntilFinished) {
    }

    private final void onTickSkipped(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        switch (this.restrictionType) {
            case 0:
                Logger.log("c", "interstitial restriction lifted");
                BlendedInterstitialManager.getInstance().isLoading = false;
                return;
            default:
                Logger.log("c", "interstitial restriction lifted");
                BlendedInterstitialManager.getInstance().isLoading = false;
                return;
        }
    }
}
