package app.task;

import com.melvovio.isubway.SplashActivity;
import com.melvovio.isubway.app.SplashAnimationController;

import app.subscription.Logger;

/** A task for the main thread; kind selects what it does with its target. */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            // The map bundle is ready: the splash may go on once its other flags are set.
            SplashAnimationController controller = ((SplashActivity) target).splashController;
            Logger.log("v", "onMapReady");
            if (controller != null) {
                controller.mapReady = true;
                controller.checkCanContinue();
            }
        }
    }
}
