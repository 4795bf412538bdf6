/*
 * Runs one of two jobs chosen by kind: kind 2 clears interchange markers through the MapFragment
 * attached to a MapJsBridge's map view, kind 3 copies the bundled map from assets when the Context
 * has none, and any other kind throws IllegalArgumentException.
 */
package app.task

import app.subscription.Logger
import app.map.MapBundleStore
import app.map.MapJsBridge
import app.map.SvgLog

import android.content.Context

import com.melvovio.isubway.map.MapFragment

/**
 * Runnable whose work on [target] is selected by [kind].
 */
class TaskDispatcher(
    val target: Any?,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                val jsBridge = target as MapJsBridge
                // Kind 2 does nothing without an action listener; any listener that is not a
                // MapFragment fails the cast.
                if (jsBridge.mapView.getActionListener() != null) {
                    val fragment = jsBridge.mapView.getActionListener() as MapFragment
                    Logger.info("N", "onMapCleared")
                    Logger.debug("N", "onMapCleared active fragment = " + (fragment.mapViewModel.activeFragment().value as String))

                    fragment.mapView.clearInterchangeMarkers()
                }
            }
            3 -> {
                MapBundleStore.getInstance()
                val context = target as Context
                // The asset copy is skipped whenever hasMap already reports a map.
                if (!MapBundleStore.hasMap(context)) {
                    SvgLog.debug("t7.c", "loadBundledMap no map, so copy from assets")
                    MapBundleStore.getInstance()
                    MapBundleStore.copyFromAssets(context)
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
