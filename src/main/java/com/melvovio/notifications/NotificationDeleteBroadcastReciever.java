package com.melvovio.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.subscription.Logger;

import com.melvovio.analytics.AnalyticsManager;

/**
 * Notification cancelled Receiver
 */

public class NotificationDeleteBroadcastReciever extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("notification_cancelled".equals(action)) {
            Logger.log("NotificationDeleteBroadcastReciever","Notification dismissed");
            String messageid = intent.getStringExtra("messageid");
            // log the dismissal as an analytics event
            final Bundle b = new Bundle();
            b.putString("messageid", messageid);
            AnalyticsManager.getInstance().logEvent("Notification_Deleted", b);
        }
    }
}
