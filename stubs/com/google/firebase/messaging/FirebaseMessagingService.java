// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase:firebase-messaging):
// the app's service overrides these two callbacks; here tests or the start deliver messages by calling them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
