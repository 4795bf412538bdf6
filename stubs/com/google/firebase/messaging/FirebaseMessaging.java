// Stand-in for Firebase Cloud Messaging's token call (com.google.firebase:firebase-messaging): one token per
// process, made on the first call; setToken stands for the service issuing a new one (tests and the start).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }
}
