/*
 * A delayed deep-link action. Code 0 shows a blocked-mode interstitial followed by the
 * subscription upsell tagged DeepLink. Any other code, such as the migration code 1, launches
 * LocationRequester with the from and to station values held in the handler's MainViewModel,
 * tagged IAM.
 */
package com.melvovio.isubway.app;

import androidx.appcompat.app.AppCompatActivity;

import app.interstitial.InteractionType;
import location.LocationRequester;
import app.subscription.SubscriptionHelper;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;

public final class DeepLinkTask implements Runnable {

    public final DeepLinkHandler deepLinkHandler;

    public final AppCompatActivity activity;

    public final int actionType;

    public DeepLinkTask(DeepLinkHandler deepLinkHandler, AppCompatActivity appCompatActivity, int actionType) {
        this.actionType = actionType;
        this.deepLinkHandler = deepLinkHandler;
        this.activity = appCompatActivity;
    }

    @Override
    public final void run() {
        DeepLinkHandler deepLinkHandler = this.deepLinkHandler;
        AppCompatActivity appCompatActivity = this.activity;
        switch (this.actionType) {
            case 0:
                // Exceptions in either branch are printed and swallowed, so an interstitial
                // failure also skips the upsell but does not crash the posting looper.
                try {
                    BlendedInterstitialManager.triggerInterstitial(appCompatActivity, InteractionType.BLOCKED_MODE, BlendedInterstitialManager.getInstance());
                    SubscriptionHelper companion = SubscriptionHelper.getInstance();

                    SubscriptionHelper.showSubscriptionUpsell(appCompatActivity, "DeepLink");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                try {
                    // Reads the handler's state field when the task runs rather than when it is
                    // posted, so handleIntent must already have set it.
                    LocationRequester.getInstance().launch(appCompatActivity, deepLinkHandler.state.getFromStation().getValue(), deepLinkHandler.state.getToStation().getValue(), "IAM");
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
        }
    }

}
