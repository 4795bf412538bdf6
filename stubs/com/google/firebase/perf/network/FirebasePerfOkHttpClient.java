// Stand-in for Firebase Performance's OkHttp wrapper (com.google.firebase:firebase-perf): sends the call
// as it is, without measuring it.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
