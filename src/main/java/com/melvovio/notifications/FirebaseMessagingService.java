package com.melvovio.notifications;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import app.subscription.Logger;

import com.melvovio.analytics.AnalyticsManager;

import java.util.Map;

import app.push.PushNotifier;

import registration.RegistrationCheck;

/**
 * Handles FCM messages and acts on the data payload only, dispatching on "mxd_type".
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = "com.melvovio.notifications.FirebaseMessagingService";

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Received a remote message");
        // A message with an empty data payload, such as a notification-only message, is logged as
        // invalid and dropped.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            String message = "";
            Map<String, String> data = remoteMessage.getData();
            // message is overwritten on each pass and only logged when verbose logging is on.
            for (String key : data.keySet()) {
                message = "key = [" + key + "] value = " + data.get(key);
                if (Logger.enabled) {
                    Log.v(TAG, message);
                }
            }

            // The key's presence alone, whatever its value, sets the CONFIG_STALE preference. This
            // happens before and independently of the mxd_type handling.
            if (remoteMessage.getData().containsKey("CONFIG_STATE")) {
                if (Logger.enabled) {
                    Log.v(TAG, "remoteMessage contains CONFIG_STATE");
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("CONFIG_STALE", true).apply();

            }
            //If there is no notification type in the remote message, then ignore
            if (remoteMessage.getData().containsKey("mxd_type")) {
                String type = remoteMessage.getData().get("mxd_type");
                message = "remoteMessage contains mxd_type [" + type + "]";
                if (Logger.enabled) {
                    Log.v(TAG, message);
                }
                // Types are matched ignoring case. ANALYTIC, PING and DEBUG only log and never
                // show a notification.
                if ("ANALYTIC".equalsIgnoreCase(type)) {
                    final Bundle b = new Bundle();
                    // If mxd_event is absent, a null value is stored and logged.
                    b.putString("mxd_event", remoteMessage.getData().get("mxd_event"));
                    AnalyticsManager.getInstance().logEvent("Notification_Triggered_Analytic", b);
                    Log.d(TAG, "ANALYTIC NOTIFICATION: " + remoteMessage.getData().get("mxd_event"));
                } else if ("PING".equalsIgnoreCase(type)) {
                    Log.d(TAG, "PING NOTIFICATION");
                } else if ("DEBUG".equalsIgnoreCase(type)) {
                    Log.d(TAG, "DEBUG NOTIFICATION");
                } else if ("SIMPLE".equalsIgnoreCase(type)) {
                    Log.d(TAG, "SIMPLE NOTIFICATION");
                    PushNotifier.showNotification(this, remoteMessage);
                } else if ("URL".equalsIgnoreCase(type)) {
                    Log.d(TAG, "URL NOTIFICATION");
                    PushNotifier.showNotification(this, remoteMessage);
                } else if ("DEEPLINK".equalsIgnoreCase(type)) {
                    Log.d(TAG, "DEEP_LINK NOTIFICATION");
                    PushNotifier.showNotification(this, remoteMessage);
                } else if ("MONITOR".equalsIgnoreCase(type)) {
                    Log.d(TAG, "LINE_STATUS NOTIFICATION");
                    PushNotifier.showNotification(this, remoteMessage);
                } else {
                    Log.d(TAG, "TYPE NOT RECOGNISED");
                }


            }
        } else {
            Logger.warn(TAG, "Notification received but invalid");
        }

    }

    @Override
    public final void onNewToken(String s) {
        Logger.log(TAG, "onNewToken received");
        PushNotifier pushManager = PushNotifier.getInstance();
        Logger.log("c8.d", "checkRegistration");
        pushManager.execute(new RegistrationCheck(pushManager, this));
    }
}
