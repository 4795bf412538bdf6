package app.mapview

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.jobs.DispatchRunnable
import java.util.concurrent.Executors

/**
 * Loader of the map page: primary holds the map view (weakly), secondary the max-scale text and
 * tertiary a script that replaces the bundle's (debug), or null. The library roles of the merged
 * class are in leftout/app/mapview/SvgHelper.kt.
 */
class SvgHelper {

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    constructor()

    constructor(primary: Any?, secondary: Any?, tertiary: Any?) {
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    fun postInitTask(context: Context) {
        Handler(Looper.getMainLooper()).also { mainHandler ->
            Executors.newSingleThreadExecutor().also { executor ->
                Handler(Looper.getMainLooper())
                // The work runs on a new single-thread executor and is handed the main-thread
                // handler.
                executor.execute(DispatchRunnable(this, context, mainHandler, 7))
            }
        }
    }
}
