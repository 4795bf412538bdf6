package internal;

import android.os.Handler;
import android.os.Looper;

import com.melvovio.isubway.SplashActivity;
import com.melvovio.isubway.app.SplashAnimationController;

import app.jobs.MapRevertHelper;
import app.map.MapBundleStore;
import app.map2.MapLoader;
import app.subscription.Logger;

/** Start-up loading off the main thread (kind 0): the network data the first screen needs and the map update check, then the splash's data flag. */
public final class StartupRunnable implements Runnable {
    public final SplashActivity activity;
    public final int kind;

    public StartupRunnable(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        MapRevertHelper.prepare(activity.getApplicationContext());
        // Once the shipped bundle is in place, the map-data host is asked for a newer one.
        new MapLoader(activity.getApplicationContext()).checkForMapUpdate(activity.getApplicationContext());
        String network = MapBundleStore.INSTANCE.readNetwork(activity.getApplicationContext());
        Logger.log("v", "startup data read [" + (network != null) + "]");
        new Handler(Looper.getMainLooper()).post(() -> {
            SplashAnimationController controller = activity.splashController;
            if (controller != null) {
                controller.dataReady = true;
                controller.checkCanContinue();
            }
        });
    }
}
