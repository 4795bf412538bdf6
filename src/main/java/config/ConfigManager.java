/*
 * Runs work only after Remote Config's fetch completes. getInstance makes the manager and starts
 * the first fetch, and whenReady queues tasks until that fetch completes. onFetched then marks the
 * manager ready, posts the queued tasks to the main thread and tells the listeners. A failed fetch
 * also completes, so it releases the tasks too.
 */
package config;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote-config gate: holds Firebase Remote Config and fetches it once. Work handed to whenReady
 * waits until that fetch has finished and then runs on the main thread; listeners hear of every
 * finished fetch.
 */
public final class ConfigManager {

    public interface Listener {
        void onUpdated();
    }

    private static ConfigManager instance;

    public final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> waiting = new ArrayList<>();
    /**
     * Guarded by the waiting list's lock and never reset, so later fetches only reach the
     * listeners.
     */
    private boolean ready;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            instance.fetch();
        }
        return instance;
    }

    public void whenReady(Runnable task) {
        synchronized (waiting) {
            // Checking and queuing under one lock keeps a task from landing after onFetched's copy
            // and clear.
            if (!ready) {
                waiting.add(task);
                return;
            }
        }
        handler.post(task);
    }

    public void fetch() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> onFetched());
    }

    private void onFetched() {
        ArrayList<Runnable> tasks;
        synchronized (waiting) {
            ready = true;
            tasks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable task : tasks) {
            handler.post(task);
        }
        // Posted last, so the queued tasks run before the listeners.
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onUpdated();
            }
        });
    }
}
