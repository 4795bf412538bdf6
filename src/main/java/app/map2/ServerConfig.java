package app.map2;

import android.content.Context;

import com.melvovio.isubway.R;

/** The server environment switch: production unless the staging switch was set at start-up. */
public final class ServerConfig {
    private static Environment environment = Environment.PRODUCTION;

    private ServerConfig() {
    }

    public static void setEnvironment(Environment value) {
        environment = value;
    }

    /** The push registration URL template of the current environment. */
    public static String getServerUrl(Context context) {
        return context.getString(environment == Environment.STG ? R.string.push_server_url_stg : R.string.push_server_url);
    }
}
