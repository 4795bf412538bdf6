package provider;

import android.content.Context;
import android.net.Uri;

/**
 * Address of the subscription status table that UpgradeProvider serves to the maker's other apps:
 * authority "package.database", table "status".
 */
public final class UpgradeUris {

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".database/status");
    }
}
