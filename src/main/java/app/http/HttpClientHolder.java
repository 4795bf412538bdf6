package app.http;

import okhttp3.OkHttpClient;

/** The app's shared OkHttp client, and the device type the app reports. */
public final class HttpClientHolder {
    public static final OkHttpClient client = new OkHttpClient();

    public static final HttpClientHolder instance = new HttpClientHolder();

    public String deviceType;
}
