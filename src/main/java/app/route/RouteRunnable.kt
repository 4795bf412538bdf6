package app.route

import app.routing.RouteSelection
import app.routing.RoutingViewModel
import app.subscription.Logger

/**
 * The route sheet's background work, moved here from app.runtime.DispatchRunnable with the same
 * kind number so that the sheet does not wait for the other screens' runnables: kind 14 finds the
 * offline route between the selection's ends and posts it to the routes found.
 */
class RouteRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            14 -> {
                val c = target as RoutingViewModel
                try {
                    Logger.info("b", "calculateOfflineRoute execute async")
                    val result = ArrayList<Any>()
                    // A null route still posts an empty list, so observers always get a result
                    // unless an exception is thrown.
                    val route = c.getRoute(
                        (c.getSelection().value as RouteSelection).from!!,
                        (c.getSelection().value as RouteSelection).to!!
                    )
                    if (route != null) {
                        result.add(route)
                    }

                    Logger.debug("b", "calculateOfflineRoute route = $route")
                    Logger.info("b", "calculateOfflineRoute execute done, post result")
                    // postValue is used rather than setValue, so this can run off the main thread.
                    c.getPoints().postValue(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
