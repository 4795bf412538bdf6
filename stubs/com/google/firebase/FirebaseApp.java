// Stand-in for Firebase core (com.google.firebase.FirebaseApp): one app with no project behind it.
package com.google.firebase;

public final class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();
    private final FirebaseOptions options = new FirebaseOptions();

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
