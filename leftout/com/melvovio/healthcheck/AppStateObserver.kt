/*
 * Records when the app leaves the foreground and, on the next return, decides whether enough time
 * has passed to start a health check. onStop writes the current time under "lastsessionend" in the
 * "healthcheck" preferences, and onStart reads it back and compares it with the manager's timeout.
 * Both callbacks take their Context from HealthCheckManager's contextRef, so they do nothing when
 * that is null or yields null. The other lifecycle callbacks only call through to the defaults.
 */
package com.melvovio.healthcheck

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.applovin.impl.O0_2
import location.LocationRequester
import monitor.HealthCheckManager
import state.AppState
import tasks.HealthCheckTask
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppStateObserver : DefaultLifecycleObserver
{
    override fun onCreate(owner: LifecycleOwner)
    {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner)
    {
        super.onStart(owner)

        val healthCheckManager = HealthCheckManager.getInstance()
        AppState.ensureInitialised()
        val context = healthCheckManager.contextRef?.get()

        context?.let { context ->
            val prefs = context.getSharedPreferences("healthcheck", Context.MODE_PRIVATE)
            val lastSessionEnd = prefs.getLong("lastsessionend", 0L)
            // timeoutSeconds is in seconds while the stored timestamps are in milliseconds, hence
            // the factor of 1000: a timeout of 300 becomes 300000 ms.
            val healthCheckTimeout = healthCheckManager.timeoutSeconds * 1000

            // Example: the last session ended at 1,000,000 ms with a 300000 ms timeout, so the
            // check goes ahead only once the clock passes 1,300,000. With nothing stored, the
            // default 0 lets a first launch through.
            if (lastSessionEnd + healthCheckTimeout < System.currentTimeMillis())
            {
                AppState.ensureInitialised()

                if (!LocationRequester.isAvailable())
                {
                    if (!LocationRequester.isAvailable())
                    {
                        // Run the check setup on a background thread, reporting back on the main thread
                        val task = HealthCheckTask(13, healthCheckManager, context)
                        val executor: Executor = Executors.newSingleThreadExecutor()
                        val handler = Handler(Looper.getMainLooper())
                        executor.execute(O0_2(context, handler, task, 22))
                    }
                    else
                    {
                        LocationRequester.start(context)

                        healthCheckManager.pendingCheck?.let {
                            healthCheckManager.runCheck()
                        }
                    }
                }
                else
                {
                    // runCheck is reached only when pendingCheck is non-null; otherwise this start
                    // does nothing more.
                    healthCheckManager.pendingCheck?.let {
                        healthCheckManager.runCheck()
                    }
                }
            }
        }
    }

    override fun onResume(owner: LifecycleOwner)
    {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner)
    {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner)
    {
        super.onStop(owner)

        val healthCheckManager = HealthCheckManager.getInstance()
        AppState.ensureInitialised()
        val context = healthCheckManager.contextRef?.get()

        context?.let {
            val prefs = context.getSharedPreferences("healthcheck", Context.MODE_PRIVATE)
            val edit = prefs.edit()

            // Written on every stop, so the timeout in onStart is measured from the latest time
            // the app went to the background. apply writes asynchronously, so onStop does not wait
            // for the disk.
            edit.putLong("lastsessionend", System.currentTimeMillis())
            edit.apply()
        }
    }

    override fun onDestroy(owner: LifecycleOwner)
    {
        super.onDestroy(owner)
    }
}
