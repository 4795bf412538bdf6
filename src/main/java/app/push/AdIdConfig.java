package app.push;

import android.content.Context;

/**
 * The push settings (intent, scheme, channel, linechannel, url), kept as strings in the "longbow"
 * preferences. A value never stored reads as "".
 */
public final class AdIdConfig {
    public static void putValue(Context context, String key, String value) {
        context.getSharedPreferences("longbow", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences("longbow", Context.MODE_PRIVATE).getString(key, "");
    }
}
