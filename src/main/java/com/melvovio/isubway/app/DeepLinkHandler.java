/*
 * Routes incoming intents to deep-link handling. handleIntent stores the view models and passes
 * VIEW intents, or other non-MAIN intents that carry data, to handleUri; it registers push when
 * nothing was handled. handleUri accepts only the two configured hosts and lets the push handler
 * consume the intent first. Otherwise it parses the path, waiting for route data through
 * DeepLinkObserver when none has loaded yet. loadFromSegments schedules a subscription or
 * migration task, fetches remote config, shows a failure dialog, or validates station ids and
 * schedules a route step.
 */
package com.melvovio.isubway.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdStateManager;
import core.AppHolder;
import app.interstitial.AdLog;
import app.jobs.StationGraph;
import app.subscription.Logger;
import com.google.firebase.perf.FirebasePerformance;
import push.NotificationFailureDialog;
import app.push.PushNotifier;
import app.routing.MainViewModel;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import config.ConfigManager;

import com.google.firebase.perf.metrics.Trace;
import com.melvovio.isubway.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class DeepLinkHandler {

    public static final int DEFAULT_MODE = 0;

    /**
     * handleIntent sets both fields, and loadFromSegments, DeepLinkObserver and DeepLinkTask read
     * them, so handleIntent must run first.
     */
    public MainViewModel state;
    public RoutingViewModel linkStore;

    /**
     * Returns true for any URI with a matching host, even if no route loads; it returns false only
     * for a null or foreign host, in which case the caller registers push.
     */
    public final boolean handleUri(Intent intent, HomeActivity homeActivity, MainViewModel mainViewModel, boolean notifyWhenHandled, Uri uri) {
        String host = uri.getHost();
        if (host == null || (!(host.equals(homeActivity.getString(R.string.deep_link)) || host.equals(homeActivity.getString(R.string.deep_link_alt))))) {
            return false;
        }
        AdStateManager adStateManager = AdStateManager.getInstance();
        AdLog.logDebug("g", "onAppOpenedFromDeepLink");
        adStateManager.openedFromDeepLink = true;
        PushNotifier pushRegistrar = PushNotifier.getInstance();
        String tag = PushNotifier.TAG;
        Logger.log(tag, "checkIntent");
        // When the push handler consumes the intent, the activity's intent is emptied, so later
        // reads of getIntent no longer carry this link's data, extras, flags or action.
        boolean consume = pushRegistrar.handler.handleIntent(homeActivity, intent);
        if (!consume) {
            Logger.log(tag, "checkIntent register");
            pushRegistrar.register(homeActivity);
        } else {
            Logger.log(tag, "checkIntent set intent null");
            if (homeActivity.getIntent() != null) {
                homeActivity.getIntent().removeExtra("key");
                homeActivity.getIntent().replaceExtras(new Bundle());
                homeActivity.getIntent().setData(null);
                homeActivity.getIntent().setFlags(0);
                homeActivity.getIntent().setAction("");
            }
        }
        pushRegistrar.lastConsumed = consume;
        Logger.log(tag, "checkIntent handled = " + consume);
        if (!consume) {
            List<String> pathSegments = uri.getPathSegments();
            // A URI with no path segments is accepted but does nothing more.
            if (pathSegments.size() > 0) {
                Logger.log("c", "loading from deep link " + uri.getPath());
                // If routeData has no value yet, the observer waits for one and parses then;
                // otherwise the segments are parsed at once.
                if (this.linkStore.routeData.getValue() == null) {
                    this.linkStore.routeData.observe(homeActivity, new DeepLinkObserver(this, pathSegments, homeActivity, mainViewModel));
                    this.linkStore.loadNetwork(homeActivity);
                } else {
                    loadFromSegments(pathSegments, homeActivity);
                }
            }
        } else if (notifyWhenHandled) {
            // Runs only when the push handler consumed the intent and the caller asked to be
            // notified.
            PushNotifier.getInstance().execute(homeActivity);
        }
        return true;
    }

    /**
     * Scans segments left to right. The first subscription, migration or remoteconfig segment
     * stops the scan, so only one of those flags is set and any ids after it are ignored. A from
     * or to marker takes the next segment, cut at the first &, and a later marker of the same kind
     * overwrites an earlier one. For example, [from-marker, 12&x, to-marker, 34] gives 12 and 34,
     * while a marker in the last segment is ignored.
     */
    public final void loadFromSegments(List list, AppCompatActivity appCompatActivity) {
        String fromId = null;
        String toId = null;
        boolean isSubscription = false;
        Logger.log("c", "loadFromSegments");
        int i = 0;
        boolean isMigration = false;
        boolean isRemoteConfig = false;
        while (i < list.size()) {
            String segment = (String) list.get(i);
            if (segment.equals(appCompatActivity.getString(R.string.deep_link_subscription))) {
                Logger.log("c", "subscription segment found");
                isSubscription = true;
                break;
            }
            if (segment.equals("migration")) {
                Logger.log("c", "migration segment found");
                isMigration = true;
                break;
            }
            if (segment.equals("remoteconfig")) {
                Logger.log("c", "remoteconfig segment found");
                isRemoteConfig = true;
                break;
            }
            if (segment.equals(appCompatActivity.getString(R.string.deep_link_from)) && i < list.size() - 1) {
                fromId = ((String) list.get(i + 1)).split("&")[0];
                Logger.log("c", "from id = " + fromId);
            }
            if (segment.equals(appCompatActivity.getString(R.string.deep_link_to)) && i < list.size() - 1) {
                toId = ((String) list.get(i + 1)).split("&")[0];
                Logger.log("c", "to id = " + toId);
            }
            i++;
        }
        if (isSubscription) {
            Logger.log("c", "subscription load");
            // Subscription and migration run as DeepLinkTask codes 0 and 1, after 300 ms on the
            // main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new DeepLinkTask(this, appCompatActivity, 0), 300);
        } else if (isMigration) {
            Logger.log("c", "migration load");
            new Handler(Looper.getMainLooper()).postDelayed(new DeepLinkTask(this, appCompatActivity, 1), 300);
        } else if (isRemoteConfig) {
            Logger.log("c", "remote config load");
            ConfigManager.getInstance().fetch();
        } else if (fromId == null && toId == null) {
            // Neither id was found, so a failure dialog is shown through the holder's fragment
            // manager.
            AppActivityHolder activityHolder = AppHolder.Instance.navigator;
            new NotificationFailureDialog().show(activityHolder.fragmentManager, "notificationFailure");
        } else {
            if (fromId != null) {
                Logger.log("c", "set deep link from cluster");
                // The from id is dropped if it equals the current from text, is missing from the
                // station graph or is inactive; this check needs routeData to already hold a
                // StationGraph.
                if (fromId.equals(this.linkStore.getFromText()) || ((StationGraph) this.linkStore.routeData.getValue()).findStation(fromId) == null || ((StationGraph) this.linkStore.routeData.getValue()).findStation(fromId).inactive) {
                    fromId = null;
                } else {
                    this.state.locateStatus.setValue(MainViewModel.LocateStatus.DEEP_LINK);
                    RouteSelection clusterSelMan = this.linkStore.currentSelection();
                    clusterSelMan.setFrom(null);
                    this.linkStore.getSelection().setValue(clusterSelMan);
                }
            }
            if (toId != null) {
                if (!toId.equals(this.linkStore.getToText()) && ((StationGraph) this.linkStore.routeData.getValue()).findStation(toId) != null && !((StationGraph) this.linkStore.routeData.getValue()).findStation(toId).inactive) {
                    RouteSelection clusterSelMan = this.linkStore.currentSelection();
                    clusterSelMan.setTo(null);
                    // If the new destination matches the current from text, the start is cleared
                    // as well.
                    if (toId.equals(this.linkStore.getFromText())) {
                        clusterSelMan.setFrom(null);
                    }
                    this.linkStore.getSelection().setValue(clusterSelMan);
                } else {
                    toId = null;
                }
            }
            if (fromId != null || toId != null) {
                // The calling thread must have a Looper. The surviving ids reach runnable code 6
                // inside AtomicReferences after 1500 ms.
                Handler handler = new Handler(Looper.myLooper());
                AtomicReference fromStation = new AtomicReference();
                fromStation.set(fromId);
                AtomicReference toStation = new AtomicReference();
                toStation.set(toId);
                handler.postDelayed(new InteractionOrRouteRunnable(this, fromStation, toStation, 6), 1500);
            }
        }
    }

    public final void handleIntent(Intent intent, MainViewModel mainViewModel, RoutingViewModel mainActivityLinkStoreViewModel, HomeActivity homeActivity, boolean notifyWhenHandled) {
        // The trace covers all of the handling and is stopped on normal return.
        Trace trace = FirebasePerformance.startTrace("onDeepLinkReceived");
        this.state = mainViewModel;
        this.linkStore = mainActivityLinkStoreViewModel;
        if (intent == null) {
            PushNotifier.getInstance().register(homeActivity);
        } else {
            Logger.log("c", "handleIntent valid intent");
            String action = intent.getAction();
            Logger.log("c", "action = " + action);
            Uri uri = intent.getData();
            boolean handled = false;
            // A VIEW intent is handled only when it carries data, a MAIN intent is never passed
            // on, and any other action is passed on if it carries data; for example, a VIEW intent
            // without data ends in push registration.
            if ("android.intent.action.VIEW".equals(action) && uri != null) {
                Logger.log("c", "data = " + uri);
                handled = handleUri(intent, homeActivity, mainViewModel, notifyWhenHandled, uri);
            } else if (!"android.intent.action.MAIN".equals(action)) {
                Logger.log("c", "intent data is " + uri);
                if (uri != null) {
                    handled = handleUri(intent, homeActivity, mainViewModel, notifyWhenHandled, uri);
                }
            }
            if (!handled) {
                PushNotifier.getInstance().register(homeActivity);
            }
        }
        trace.stop();
    }

}
