/*
 * Lazily creates one shared instance that supplies a cached thread pool, whose threads are named
 * from the pattern grpc-okhttp-%d, through createExecutor, and shuts a supplied pool down through
 * shutdownExecutor. It also answers the reward-item queries with a fixed amount of 1 and a fixed
 * type string.
 */
package app.interstitial;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.rpc.RpcUtil;
import app.rpc.SharedResource;

public final class ExecutorProvider implements SharedResource, RewardItem {

    public static ExecutorProvider sharedInstance;

    public static ExecutorProvider instance;

    public static ExecutorProvider getInstance() {
        if (instance == null) {
            instance = new ExecutorProvider();
        }
        return instance;
    }

    @Override
    public final Object createExecutor() {
        return Executors.newCachedThreadPool(RpcUtil.threadFactory("grpc-okhttp-%d"));
    }

    @Override
    public final int getAmount() {
        return 1;
    }

    @Override
    public final String getType() {
        return "vungle";
    }

    /**
     * Expects the object that createExecutor returned; an argument that is not an ExecutorService
     * fails with ClassCastException.
     */
    @Override
    public final void shutdownExecutor(Object obj) {
        ((ExecutorService) ((Executor) obj)).shutdown();
    }
}
