package app.loader

import android.content.Context
import app.jobs.DispatchRunnable
import app.jobs.NetworkRouter
import app.jobs.StationGraph
import app.routing.RoutingViewModel
import java.util.concurrent.Executors

/**
 * Receives the network parsed from the map bundle (kind 2: for a RoutingViewModel): publishes it
 * as the view model's route data, drops routes cached for an older graph and loads the bundle's
 * POIs, cluster groups and package info.
 */
class NetworkRouteLoader(@JvmField val kind: Int, @JvmField val viewModel: RoutingViewModel, @JvmField val context: Context) {
    fun invoke(graph: StationGraph?) {
        if (graph == null) return
        NetworkRouter.routeCache.clear()
        viewModel.routeData.postValue(graph)
        Executors.newSingleThreadExecutor().execute(DispatchRunnable(viewModel, graph, context))
    }
}
