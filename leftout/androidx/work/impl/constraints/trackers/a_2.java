package androidx.work.impl.constraints.trackers;

import C1.s_2;

import payload.Experiment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.util.Consumer;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.h2_2;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.impl.sdk.nativeAd.b_2;
import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener;
import com.applovin.sdk.AppLovinAd;
import com.google.firebase.abt.AbtException;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.melvovio.isubway.advertising.BlendedInterstitialManager;
import com.melvovio.isubway.app.HomeActivity;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.d;
import com.vungle.ads.internal.downloader.i_2;
import com.vungle.ads.internal.network.e;
import com.vungle.ads.j_2;
import com.vungle.ads.u_2;

import app.metro.MetroNetwork;

import io.appmetrica.analytics.impl.Dg;
import io.appmetrica.analytics.impl.G0_2;
import io.appmetrica.analytics.impl.U_2;
import io.appmetrica.analytics.impl.Wb;
import io.appmetrica.analytics.impl.sg;
import io.appmetrica.analytics.impl.tg;
import io.appmetrica.analytics.plugins.PluginErrorDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.interstitial.AdLog;
import app.interstitial.InterstitialShowCheck;
import app.interstitial.RefreshManager;

import app.subscription.Logger;

import analytics.Analytics;

import adstate.AdStateManager;

import headless.DepartureGroupItem;

import abtesting.ExperimentInfo;
import abtesting.ExperimentRegistry;

import premium.AppServices;

/**
 * A Runnable that performs one of several deferred calls, chosen by b_5. c_3 and d_2 hold the two
 // [lines 74-92 stand in src/main/java/com/melvovio/isubway/app/AdRefreshOrLinkRunnable.java]
    /**
     * This constructor always sets kind 9. Note the order: the metadata goes to d_2 and the keys
     * to c_3, which is how case 9 casts them back.
     */
    public a_2(UserMetadata userMetadata, List keys) {
        this.b_5 = 9;
        this.d_2 = userMetadata;
        this.c_3 = keys;
    }

    // [lines 103-110 stand in src/main/java/com/melvovio/isubway/app/AdRefreshOrLinkRunnable.java]
            case 0:
                ConstraintTracker.a((List) target, (ConstraintTracker) argument);
                return;
            case 1:
                WorkForegroundRunnable.a((WorkForegroundRunnable) target, (SettableFuture) argument);
                return;
            case 2:
                AppLovinFullscreenActivity.c((AppLovinFullscreenActivity) target, (Long) argument);
                return;
            case 3:
                AppLovinFullscreenActivity.a((AppLovinFullscreenActivity) target, (h2_2) argument);
                return;
            case 4:
                com.applovin.impl.adview.a_2.a((com.applovin.impl.adview.a_2) target, (MotionEvent) argument);
                return;
            case 5:
                com.applovin.impl.adview.a_2.t((com.applovin.impl.adview.a_2) target, (WebView) argument);
                return;
            case 6:
                com.applovin.impl.adview.a_2.p((com.applovin.impl.adview.a_2) target, (AppLovinAd) argument);
                return;
            case 7:
                b_2.e((b_2) target, (AppLovinNativeAdImpl) argument);
                return;
            case 8:
                AppLovinAdapterAdViewListener.a((AppLovinAdapterAdViewListener) target, (AppLovinAd) argument);
                return;
            case 9:
                {
                    UserMetadata metadata = (UserMetadata) argument;
                    List entries = (List) target;
                    UserMetadata.b(metadata, entries);
                    return;
                }
            // [lines 145-153 stand in src/main/java/com/melvovio/isubway/app/AdRefreshOrLinkRunnable.java]
                    RefreshManager currentState = m.adState;
                    // [lines 155-160 stand in src/main/java/com/melvovio/isubway/app/AdRefreshOrLinkRunnable.java]
                        HomeActivity act = (HomeActivity) target;

                        // Store the backoff in shared prefs
                        long backoffTimeInSeconds = Analytics.getInterstitialBackoffSeconds();
                        // [lines 165-175 stand in src/main/java/com/melvovio/isubway/app/AdRefreshOrLinkRunnable.java]
                        Logger.log("c", "initialiseBlendedRefreshManager [" + com.bumptech.glide.c.t(act) + "]");

                        // A refresh is only considered when the value computed for act is above 1.
                        if (com.bumptech.glide.c.t(act) > 1) {
                            // [lines 180-185 stand in src/main/java/com/melvovio/isubway/app/AdRefreshOrLinkRunnable.java]
                                    if (!AppServices.getInstance().consentManager.consentInformation.canRequestAds()) {
                                        // [lines 187-225 stand in src/main/java/com/melvovio/isubway/app/AdRefreshOrLinkRunnable.java]
            case 12:
                com.vungle.ads.g_2.a((com.vungle.ads.g_2) target, (VungleError) argument);
                return;
            case 13:
                {
                    VungleError error = (VungleError) argument;
                    j_2 target2 = (j_2) target;
                    j_2.a.b(target2, error);
                    return;
                }
            case 14:
                {
                    VungleError target3 = (VungleError) argument;
                    u_2 target2 = (u_2) target;
                    u_2.b.c(target2, target3);
                    return;
                }
            case 15:
                {
                    VungleError target3 = (VungleError) argument;
                    d dialog = (d) target;
                    d.a.e(dialog, target3);
                    return;
                }
            case 16:
                com.vungle.ads.internal.l_2.a((com.vungle.ads.internal.l_2) target, (VungleError) argument);
                return;
            case 17:
                {
                    i_2 js = (i_2) argument;

                    com.vungle.ads.internal.load.c.c.b((com.vungle.ads.internal.load.c) target, js);

                    return;
                }
            case 18:
                {
                    String ua = (String) argument;
                    e req = (e) target;
                    e.a(req, ua);
                    return;
                }
            case 19:
                com.vungle.ads.internal.platform.a_2.a((com.vungle.ads.internal.platform.a_2) target, (Consumer) argument);
                return;
            case 20:
                com.vungle.ads.internal.ui.d.b((com.vungle.ads.internal.ui.d) target, (WebView) argument);
                return;
            case 21:
                com.vungle.ads.internal.util.a_2.b((Context) target, (com.vungle.ads.internal.util.a_2) argument);
                return;
            case 22:
                FragmentStrictMode.b((FragmentStrictMode.Policy) target, (Violation) argument);
                return;
            case 23:
                FragmentStrictMode.a((String) target, (Violation) argument);
                return;
            case 24:
                ConstraintTrackingWorker.c((ConstraintTrackingWorker) target, (s_2) argument);
                return;
            case 25:
                {
                    Experiment exp = (Experiment) argument;
                    DepartureGroupItem item = (DepartureGroupItem) target;
                    item.getClass();

                    try {
                        com.bumptech.glide.c.H("Updating active experiment: " + exp.toString());
                        ExperimentRegistry analytics1 = item.experimentRegistry;
                        ExperimentInfo experiment = new ExperimentInfo(
                                exp.getExperimentId(),
                                exp.getVariantId(),
                                exp.getTriggerEvent(),
                                new Date(exp.getStartTimeMillis()),
                                exp.getTriggerTimeoutMillis(),
                                exp.getTimeToLiveMillis());
                        analytics1.prepare();

                        // Validation sees the full map, trigger event included, before that entry
                        // is removed for registration.
                        ExperimentInfo.validateMap(experiment.toStringMap());

                        // Register the experiment without its trigger event
                        HashMap ap = experiment.toStringMap();

                        ap.remove("triggerEvent");
                        ArrayList experiments = new ArrayList<>();
                        // A new ExperimentInfo is built from the trimmed map, so the instance
                        // validated above is not the one registered.
                        experiments.add(ExperimentInfo.fromMap(ap));

                        analytics1.addExperiments(experiments);

                        break;
                    } catch (AbtException ex) {
                        Log.e("FIAM.Headless",
                                "Unable to set experiment as active with ABT, missing analytics?\n" + ex.getMessage());
                    }
                    return;
                }
            case 26:
                G0_2.a((G0_2) target, (PluginErrorDetails) argument);
                return;
            case 27:
                Wb.a((Wb) target, (U_2) argument);
                return;
            case 28:
                sg.a((tg) target, (Dg) argument);
                return;
            default:
                // Casts target to Dg and argument to Throwable, unlike case 28, where the target
                // is a tg.
                tg.b((Dg) target, (Throwable) argument);
                return;
        }
    }
}
