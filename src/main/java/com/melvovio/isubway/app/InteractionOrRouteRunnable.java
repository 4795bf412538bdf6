/*
 * Runs one of two jobs chosen by kind and reads its operands from three untyped fields, which each
 * case casts. A kind other than 5 or 6 returns at once.
 */
package com.melvovio.isubway.app;

import androidx.fragment.app.FragmentActivity;

import app.interstitial.BlendedAdManager;
import app.interstitial.InteractionType;
import app.interstitial.InterstitialListener;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.search.Endpoint;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's delayed runnables; the kind picks the job.
 * Kind 5: an allowed interaction reaches BlendedAdManager (posted by
 * BlendedInterstitialManager.triggerInterstitial).
 * Kind 6: a deep link's from/to station ids (null when dropped) become the route's ends (posted by
 * DeepLinkHandler.loadFromSegments).
 */
public final class InteractionOrRouteRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public InteractionOrRouteRunnable(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                // The casts fix the order: first is the activity, second the interaction type and
                // third the listener. Objects of the wrong types fail with ClassCastException only
                // when the runnable runs.
                BlendedAdManager.getInstance().onUserInteraction((FragmentActivity) first, (InteractionType) second, (InterstitialListener) third);
                return;
            case 6:
                RoutingViewModel linkStore = ((DeepLinkHandler) first).linkStore;
                RouteSelection selection = linkStore.currentSelection();
                String fromId = (String) ((AtomicReference<?>) second).get();
                String toId = (String) ((AtomicReference<?>) third).get();
                // A null id leaves that end as it was, so a link with only a destination keeps the
                // current start.
                if (fromId != null) selection.setFrom(new Endpoint(fromId));
                if (toId != null) selection.setTo(new Endpoint(toId));
                // setValue runs after both ends are applied, so the observers are told once with
                // the finished selection.
                linkStore.getSelection().setValue(selection);
                return;
            default:
        }
    }
}
