package app.task

import app.carousel.PagerFragment
import app.subscription.Logger2
import app.map.MapActionListener
import app.map.MapBundleStore
import app.map.MapJsBridge
import app.map.MapStateListener
import app.map.SvgLog
import app.modal.ModalPresenter
import app.mode.ModeDefaults
import app.routing.RouteSelection
import app.search.Route

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

import com.melvovio.isubway.R
import com.melvovio.isubway.app.HomeActivity
import com.melvovio.isubway.map.MapFragment
import com.melvovio.isubway.map.MapFragmentRunnable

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
                // Does nothing when no action listener is set. A listener that is set is assumed
                // to be a MapFragment.
                if (jsBridge.mapView.getActionListener() != null) {
                    val fragment = jsBridge.mapView.getActionListener() as MapFragment
                    Logger2.info("N", "onMapCleared")
                    Logger2.debug("N", "onMapCleared active fragment = " + (fragment.mapViewModel.activeFragment().value as String))

                    fragment.mapView.clearInterchangeMarkers()
                }
            }
            3 -> {
                MapBundleStore.getInstance()
                val context = target as Context
                // Assets are copied only when no map is present, so an existing map is kept.
                if (!MapBundleStore.hasMap(context)) {
                    SvgLog.debug("t7.c", "loadBundledMap no map, so copy from assets")
                    MapBundleStore.getInstance()
                    MapBundleStore.copyFromAssets(context)
                }
            }
            4 -> {
                val listener: MapActionListener? = (target as MapStateListener).host.actionListener
                if (listener != null) {
                    val fragment = listener as MapFragment
                    Logger2.info("N", "load complete")

                    fragment.loadTrace?.stop()

                    // The map is prepared only while the fragment is attached to an activity.
                    if (fragment.activity != null) {
                        fragment.mapModel.prepare(fragment.context)
                        // Looper.myLooper()!! requires this to run on a thread with a Looper,
                        // otherwise it throws. The 100 ms step precedes the 200 ms step posted
                        // below.
                        Handler(Looper.myLooper()!!).postDelayed(MapFragmentRunnable(fragment, 0), 100L)
                        // A non-null restoredState marks a restore after a configuration change,
                        // so the previous route is shown again.
                        if (fragment.mapModel.restoredState.value != null) {
                            Logger2.info("N", "restore from a config change")

                            val routePair = fragment.clusterViewModel.getSelection().value as RouteSelection
                            val from = routePair.from
                            from?.marker = null
                            val to = routePair.to
                            to?.marker = null
                            if (to == null) fragment.routeShown = false
                            if (from != null || to != null) {
                                fragment.showRoute(fragment.clusterViewModel.getRouteResult().value as Route?)
                                if (fragment.mapViewModel.activeFragment().value == "stepthrough") {
                                    Logger2.debug("N", "reset step through")

                                    fragment.activity!!.onBackPressed()
                                    fragment.mapViewModel.getMode().value = ModeDefaults.initial()
                                }
                                Handler(Looper.myLooper()!!).postDelayed(MapFragmentRunnable(fragment, 1), 200L)
                            }
                        }
                        fragment.activity
                    }
                }
            }
            6 -> {
                val fragment = target as PagerFragment
                if (fragment.activity != null) {
                    val viewPager = fragment.binding?.pager
                    val currentItem = viewPager?.currentItem
                    val pageQueue = fragment.pageQueue
                    val context = fragment.requireContext()
                    // count is the last page index. With 3 pages it is 2, and with no pages it is
                    // -1.
                    val count = pageQueue.pages(context).size - 1
                    // Advance to the next page, wrapping round after the last one
                    val nextItem = if (currentItem == null || currentItem != count) {
                        if (currentItem == null) {
                            null
                        } else {
                            (currentItem + 1)
                        }
                    } else 0
                    if (nextItem != null) {
                        fragment.binding?.pager?.setCurrentItem(nextItem)
                    }
                    // Reposts itself every 2500 ms only while the fragment has an activity. Once
                    // detached, the cycle stops.
                    fragment.handler.postDelayed(this, 2500L)
                }
            }
            9 -> {
                val presenter = ModalPresenter.getInstance()
                presenter.show(
                    target as HomeActivity,
                    (target as HomeActivity).findViewById<View>(R.id.modal_route),
                    (target as HomeActivity).routeModel,
                    (target as HomeActivity).routeListener,
                    (target as HomeActivity).routeOptions
                )
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
