// Stand-in for Firebase core (com.google.firebase.FirebaseOptions): no project is configured here.
package com.google.firebase;

public final class FirebaseOptions {
    public String getProjectId() {
        return null;
    }
}
