package app.jobs

import android.app.Activity
import android.content.Context
import app.map.MapBundleStore
import app.subscription.Logger

/** Gets the map bundle ready before the first screen needs it, off the main thread. */
object MapRevertHelper {

    /**
     * Puts the shipped map bundle in place when none is installed and unpacks it, then hands on to
     * [next]; [next] runs also after a failure, so the start goes on with what is there.
     */
    @JvmStatic
    fun revert(activity: Activity, next: (Any?) -> Any?) {
        val context = activity.applicationContext
        Thread {
            prepare(context)
            next(null)
        }.start()
    }

    /** Installs and unpacks the shipped bundle when needed; a failure is only logged. */
    @JvmStatic
    fun prepare(context: Context) {
        try {
            synchronized(MapBundleStore) {
                if (!MapBundleStore.hasMap(context)) MapBundleStore.copyFromAssets(context)
                if (!MapBundleStore.isUnpacked(context)) MapBundleStore.unpack(context)
            }
        } catch (e: Exception) {
            Logger.warn("MapRevertHelper", "map bundle not ready: $e")
        }
    }
}
