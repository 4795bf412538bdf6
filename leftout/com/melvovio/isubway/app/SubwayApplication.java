package com.melvovio.isubway.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import base.BaseApplication;
import base.DeviceInfo;
import base.StartupManager;

import com.applovin.impl.sdk.l0;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.metrics.Trace;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.advertising.AdvertisingCallback;

import config.ConfigManager;

import core.AppState;

import healthcheck.HealthCheckManager;

import java.lang.ref.WeakReference;

import logging.AppLog;

import notification.NotificationHelper;

import perf.PerfTraces;

import prefs.AppPrefs;
import prefs.PrefsSetup;

import push.PushManager;

import tasks.AppTask;

import util.NotificationUtils;

import uk.co.mxdata.mexicocitymetro.R;

/**
 * Application entry point. Full start-up runs only in the main process, and this class also
 * receives the result of the map renderer request.
 */
public class SubwayApplication extends BaseApplication implements OnMapsSdkInitializedCallback {
    private static final String TAG = "SubwayApplication";

    @Override
    public final void onCreate() {
        super.onCreate();
        AppLog.debug("SubwayApplication", "onCreate");
        // Set before any ConfigManager work below is enqueued.
        ConfigManager.defaultsResId = R.xml.remote_config_defaults;
        PrefsSetup.init(this);
        // Crash collection follows the analytics opt-in. It runs before the process check, so it
        // applies in every process of the app.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(
                AnalyticsManager.getInstance().isAnalyticsOptedIn(this.getApplicationContext()));

        // The process name is found by matching this pid against the running processes. If that
        // list is null or has no match, processName stays "" and the check below returns early.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo i : am.getRunningAppProcesses()) {
                if (i.pid == pid) {
                    processName = i.processName;
                    AppLog.debug("i","process = " + i.processName);
                    break;
                } else {
                    AppLog.debug("i","process = " + i.processName);
                }
            }

            AppLog.debug("i","current process = " + processName);
        } else {
            AppLog.warn("i","running processes is null");
        }
        AppLog.debug(TAG, "process is "+processName);

        // Only the process named after the package goes on to initialise maps, config, analytics
        // and notifications. Any other process stops here.
        if (!processName.equals(getPackageName())) {
            // leave early if this is not our main process
            AppLog.warn(TAG, "onCreate with process other than our main process, don't init everything");
            return;
        }

        // apply the saved sticky status
        try {
            // Mode 0 is MODE_PRIVATE. If the read fails, the error is printed and stickyState
            // keeps its current value.
            SharedPreferences sp = getSharedPreferences("stgstatus", 0);
            if (sp.getBoolean("sticky", false)) {
                AppPrefs.stickyState = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asks for the LATEST renderer. The renderer actually used is reported to
        // onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        final StartupManager startupManager = StartupManager.getInstance();
        AppLog.debug("c","startup");

        // initialise the health check manager
        HealthCheckManager healthCheckManager = HealthCheckManager.getInstance();

        // The manager holds the application only through a weak reference.
        healthCheckManager.contextRef = new WeakReference<>(this);
        HealthCheckManager.getInstance().appName = getString(R.string.healthcheck_app_name);
        HealthCheckManager.getInstance().registrationId = DeviceInfo.getRegistrationId(this);

        HealthCheckManager.getInstance();

        AppState.startupManager = startupManager;

        ConfigManager exec = ConfigManager.getInstance();
        exec.enqueue(new l0(18));

        // start analytics
        AppLog.debug(TAG, "startAnalytics");
        AnalyticsManager.getInstance().initFirebase(this.getApplicationContext());

        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.app_name));
        AnalyticsManager.getInstance().logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

        // Begin notifications
        final NotificationHelper notificationManager = NotificationHelper.getInstance();

        // Log init time on perf
        Trace traceInit = PerfTraces.start("notificationInit");
        AppLog.debug(NotificationHelper.TAG, "init");
        NotificationHelper.init(this);

        final String scheme = getString(R.string.deep_link_scheme) + "://" + getString(R.string.deep_link_host);
        NotificationUtils.putString(this, "intent", scheme);
        NotificationUtils.putString(this, "channel", getString(R.string.notification_channel_firebase_id));
        NotificationUtils.putString(this, "scheme", getString(R.string.deep_link_scheme));
        final String registrationID = DeviceInfo.getRegistrationId(this);
        PushManager.getInstance().registrationId = registrationID;
        NotificationUtils.putString(this, "url", AppPrefs.getUrl(this));
        // store the notification icon colour
        SharedPreferences sharedPref = getSharedPreferences("longbow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // This stores the colour resource id, not a resolved colour value.
        editor.putInt("colour", R.color.notification_icon);
        editor.apply();

        NotificationUtils.listener = new AdvertisingCallback(notificationManager, 2);

        ConfigManager consumer = ConfigManager.getInstance();
        consumer.enqueue(new AppTask(8, notificationManager, this));

        // The trace ends once the enqueue call returns.
        traceInit.stop();

        // End notifications

        consumer = ConfigManager.getInstance();
        consumer.enqueue(new l0(19));
    }

    @Override
    public final void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only LATEST and LEGACY are logged. Any other value is ignored.
        switch(renderer) {
            case LATEST:
                AppLog.debug(TAG, "The latest version of the map renderer is used.");
                break;
            case LEGACY:
                AppLog.debug(TAG, "The legacy version of the map renderer is used.");
                break;
        }
    }
}
