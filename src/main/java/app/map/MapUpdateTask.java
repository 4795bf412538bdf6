/*
 * Runnable that carries a MapUpdateCallback and a reason string and dispatches on kind. Kind 0
 * asks the MapBundleHelper singleton to check for a map update, passing the loader's source as the
 * Context, the reason, and NotificationParams built from the loader and 20. Any other kind logs
 * the reason as a failure warning and sets the shared updating flag to false. Without a loader,
 * neither kind does anything.
 */
package app.map;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.config.MapBundleHelper;
import app.subscription.Logger;
import app.map2.MapLoader;
import app.map2.MapUpdateState;
import app.update.MapUpdateCallback;
import app.notification.NotificationParams;

public final class MapUpdateTask implements Runnable {
    public final int kind;
    public final MapUpdateCallback owner;
    public final String reason;

    public MapUpdateTask(MapUpdateCallback owner, String reason, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MapLoader loader = owner.mapLoader;
                if (loader != null) {
                    MapBundleHelper.getInstance().checkForUpdate((Context) loader.source, reason, new NotificationParams(loader, 20));
                    return;
                }
                return;
            default:
                MapLoader loader1 = owner.mapLoader;
                if (loader1 != null) {
                    String message = "map Update Failed reason " + reason;
                    Logger.warn((String) loader1.holder, message);
                    ((MutableLiveData) MapUpdateState.updating.getValue()).setValue(Boolean.FALSE);
                    return;
                }
                return;
        }
    }
}
