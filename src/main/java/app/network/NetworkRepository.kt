package app.network

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.loader.NetworkRouteLoader
import app.map.MapBundleStore
import app.task.ActionRunnable
import app.task.TaskDispatcher
import java.util.concurrent.Executors

/** Holds the parsed network graph, shared by every RoutingViewModel, and starts its loading. */
object NetworkRepository {
    private val graph = MutableLiveData<Any>()

    @JvmStatic
    fun liveData(): MutableLiveData<Any> = graph

    /**
     * On a background thread: copies the bundled map on first run, then reads the bundle's
     * network file; the parsed graph goes to the loader.
     */
    @JvmStatic
    fun load(context: Context, loader: NetworkRouteLoader) {
        Executors.newSingleThreadExecutor().execute {
            if (!MapBundleStore.hasMap(context)) {
                TaskDispatcher(context, 3).run()
            }
            ActionRunnable(15, context, loader).run()
        }
    }
}
