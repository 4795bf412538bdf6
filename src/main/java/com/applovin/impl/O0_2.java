package com.applovin.impl;

import androidx.fragment.app.FragmentActivity;

import app.interstitial.BlendedAdManager;
import app.interstitial.InteractionType;
import app.interstitial.InterstitialListener;

/**
 * The app's delayed runnables stored under a merged library name; the kind picks the job.
 * Kind 5: an allowed interaction reaches BlendedAdManager (posted by
 * BlendedInterstitialManager.triggerInterstitial).
 */
public final class O0_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public O0_2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                BlendedAdManager.getInstance().onUserInteraction((FragmentActivity) first, (InteractionType) second, (InterstitialListener) third);
                return;
            default:
        }
    }
}
