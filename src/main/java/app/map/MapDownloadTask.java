/*
 * Runnable that logs map download outcomes under the tag held by a MapUpdateCallback's loader. The
 * one-argument constructor (kind 0) logs a skipped update and sets the shared updating flag to
 * false. The two-argument constructor (kind 1) ignores its list and logs that map information was
 * downloaded. Both do nothing when the callback has no loader.
 */
package app.map;

import androidx.lifecycle.MutableLiveData;

import app.subscription.Logger;
import app.map2.MapLoader;
import app.map2.MapUpdateState;
import app.update.MapUpdateCallback;

import java.util.ArrayList;

public final class MapDownloadTask implements Runnable {
    public final int kind;
    public final MapUpdateCallback owner;

    public MapDownloadTask(MapUpdateCallback owner) {
        kind = 0;
        this.owner = owner;
    }

    public MapDownloadTask(MapUpdateCallback goingAway, ArrayList preLayoutItems) {
        kind = 1;
        owner = goingAway;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MapLoader loader = owner.mapLoader;
                if (loader != null) {
                    Logger.debug((String) loader.holder, "map Update Skipped");
                    ((MutableLiveData) MapUpdateState.updating.getValue()).setValue(Boolean.FALSE);
                    return;
                }
                return;
            default:
                MapLoader loader1 = owner.mapLoader;
                if (loader1 != null) {
                    Logger.debug((String) loader1.holder, "mapInformationDownloaded");
                    return;
                }
                return;
        }
    }
}
