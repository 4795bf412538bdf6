// Stand-in for Firebase Installations (com.google.firebase:firebase-installations): one installation id per
// process, made on the first call.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();
    private String id;

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public synchronized Task<String> getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return Tasks.forResult(id);
    }
}
