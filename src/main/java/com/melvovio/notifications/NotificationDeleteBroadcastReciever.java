package com.melvovio.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import debug.DebugLog;

import util.NotificationUtils;

/**
 * Notification cancelled Receiver
 */

public class NotificationDeleteBroadcastReciever extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("notification_cancelled".equals(action)) {
            DebugLog.log("NotificationDeleteBroadcastReciever","Notification dismissed");
            String messageid = intent.getStringExtra("messageid");
            // log the dismissal as an analytics event
            final Bundle b = new Bundle();
            b.putString("messageid", messageid);
            NotificationUtils.logEvent(context, "Notification_Deleted", b);
        }
    }
}
