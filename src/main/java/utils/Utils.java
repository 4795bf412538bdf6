package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's page in the store, where the user can rate it. */
public final class Utils {
    private Utils() {
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
