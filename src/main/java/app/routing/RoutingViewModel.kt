/*
 * Holds route-planning state: the chosen start and end points, which end the next pick fills,
 * points of interest, cluster groups, and the station graph that routes are computed from. Most
 * LiveData and helper fields start null and are created on first access by their getters, so
 * callers should go through the getters rather than the raw @JvmField fields. Loading is started
 * by loadNetwork and the loadConfig methods, which pass this view model to loader tasks. getRoute
 * computes a route offline from routeData, while requestOnlineRoute passes the same graph and
 * endpoints to an online fetcher.
 */
package app.routing

import app.search.Endpoint
import app.map.FileLoadTask
import app.search.IconSet
import app.search.JourneyLeg
import app.search.ClusterHeader
import app.search.ClusterRepository
import app.search.PoiStore
import app.search.Route
import app.network.NetworkRepository
import app.jobs.NetworkRouter
import app.jobs.StationGraph
import app.route.OnlineRouteFetcher
import app.route.Refreshable
import app.core.SharedState
import app.config.RouteProviderConfig
import app.subscription.Logger
import app.routebuilder.RouteBuilder
import app.mobile.MobileConfig
import app.core2.AppHelper
import app.config.MapBundleHelper
import app.loader.NetworkRouteLoader

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import android.content.Context
import android.os.Handler
import android.os.Looper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class RoutingViewModel : ViewModel() {
    /**
     * Unlike the other LiveData fields, routeData is created eagerly. getRoute and
     * requestOnlineRoute cast its value to StationGraph.
     */
    @JvmField
    val routeData: MutableLiveData<Any> = NetworkRepository.liveData()
    @JvmField
    var poiConfig: Endpoint? = null
    @JvmField
    var poiStore: PoiStore? = null
    @JvmField
    var routeOptions: IconSet? = null
    @JvmField
    var routeResult: MutableLiveData<Any>? = null
    @JvmField
    var routeLiveData: MutableLiveData<Any>? = null
    /**
     * Created by parsePois and set to true there.
     */
    @JvmField
    var poisLoaded:MutableLiveData<Boolean>? = null
    @JvmField
    var selection: MutableLiveData<RouteSelection>? = null
    @JvmField
    var mapState: MutableLiveData<Any>? = null
    @JvmField
    var clusterGroups: ClusterRepository? = null
    @JvmField
    var points:MutableLiveData<ArrayList<Any>>? = null
    // The leg the step-through opens at, and whether it opens at its final page instead.
    @JvmField
    var cachedOptions: JourneyLeg? = null
    @JvmField
    var routeDataUnused = false
    /**
     * Tells which end, TO or FROM, the next picked point fills. It is null until resetSelection or
     * swapSelection sets it.
     */
    @JvmField
    var targetState: MutableLiveData<Direction>? = null
    @JvmField
    var region: String? = null

    @JvmField
    var regionSet = false

    enum class Direction {
        TO,
        FROM
    }

    /**
     * Replaces the selection with an empty one and aims the next pick at the destination.
     */
    fun resetSelection() {
        val s = RouteSelection()

        getSelection().value = s
        getTargetState().value = Direction.TO
    }

    /**
     * Marks the location state ACTION_CLEAR before editing. It then copies both ends into a new
     * RouteSelection, nulls only the end named by target, and publishes the copy. The current
     * selection value must not be null, or the !! throws.
     */
    fun clearPoint(state: MainViewModel, target: Direction) {
        state.locationState.value = MainViewModel.LocationState.ACTION_CLEAR

        val s = RouteSelection()

        s.from = getSelection().value!!.from
        s.to = getSelection().value!!.to

        if(target == Direction.TO) {
            s.to = null
        }
        else {
            s.from = null
        }

        getSelection().value = s
    }

    /**
     * Starts with an empty list wrapped in LiveData, so observers never receive null from a fresh
     * instance.
     */
    fun getPoints(): MutableLiveData<ArrayList<Any>> {
        if(points == null){
            points = MutableLiveData(ArrayList())
        }

        return points!!
    }

    fun getSelection(): MutableLiveData<RouteSelection> {
        if(selection == null) {
            selection = MutableLiveData(RouteSelection())
        }

        return selection!!
    }

    /**
     * Returns null when there is no selection or no start point; otherwise it returns the
     * selection's own label for the start. getToText does the same for the end.
     */
    fun getFromText(): String? {
        val value = getSelection().value ?: return null
        if (value.from == null) {
            return null
        }
        return value.fromLabel()
    }

    fun getToText(): String? {
        val value = getSelection().value ?: return null
        if (value.to == null) {
            return null
        }
        return value.toLabel()
    }

    // Returns a copy of the current selection, so observers see the change only when it is set
    fun currentSelection(): RouteSelection {
        val s = RouteSelection()

        s.from = getSelection().value!!.from
        s.to = getSelection().value!!.to

        return s
    }

    fun getRouteOptions(): IconSet {
        if(routeOptions == null){
            routeOptions = IconSet.create()
        }

        return routeOptions!!
    }

    fun getRouteData(): MutableLiveData<Any> {return routeData}

    /**
     * Does nothing beyond logging when online routing is disabled. Otherwise it configures a fresh
     * fetcher with the type, time and date, plus a SharedState that links this view model to
     * listener. The fetcher receives the current graph, which may be null, and both endpoints. Any
     * exception is printed and not rethrown.
     */
    fun requestOnlineRoute(context: FragmentActivity, routeType: String?, time: String?, date: String?, listener: Refreshable){
        Logger.log("b", "getOnlineRoute request[${routeType}] time[${time}] date[${date}]")
        if(RouteProviderConfig.isOnlineEnabled()){
            try {
                val h = OnlineRouteFetcher()

                h.typeParam = routeType
                h.timeParam = time
                h.dateParam = date
                h.resultHolder = SharedState(this, listener)

                h.fetchRoutes(
                    context,
                    routeData.value as StationGraph?,
                    getSelection().value!!.from,
                    getSelection().value!!.to
                )
            }
            catch (e: Exception){
                e.printStackTrace()
            }
        }
        else {
            Logger.log("b", "online routing disabled")
        }
    }

    /**
     * Turns a missing region into "" and stores it, so later calls return that same value.
     */
    fun getRegion(): String {
        if (region == null) {
            region = ""
        }
        return region!!
    }

    /**
     * Builds the store once, tagged with its class name and holding an empty HashMap cache.
     */
    fun getPoiStore(): PoiStore {
        if(poiStore == null) {
            val store = PoiStore()
            store.tag = PoiStore::class.java.simpleName
            store.cache = HashMap()
            poiStore = store
        }

        return poiStore!!
    }

    /**
     * Asks a NetworkRouter over the current graph for a path between the two endpoint codes, then
     * lets RouteBuilder combine it with the endpoints. Any exception yields null, including the
     * failed cast when routeData holds no StationGraph.
     */
    fun getRoute(fromPoint: Endpoint, toPoint: Endpoint): Route? {
        Logger.trace("b", "getRoute called")
        return try {
            RouteBuilder.build(fromPoint, toPoint, NetworkRouter(this.routeData.value as StationGraph).getRoute(fromPoint.code, toPoint.code))
        }
        catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getRouteResult(): MutableLiveData<Any> {
        if(routeResult == null){
            routeResult = MutableLiveData()
        }

        return routeResult!!
    }

    fun getTargetState():MutableLiveData<Direction> {
        if(targetState == null) {
            targetState = MutableLiveData()
        }

        return targetState!!
    }

    /**
     * The getInstance calls are made only for their side effects. Each call creates a new
     * single-thread executor and runs FileLoadTask with index 0; loadConfigB and loadConfigC use 1
     * and 2.
     */
    fun loadConfigA(context: Context){
        MobileConfig.getInstance()
        AppHelper.getInstance()

        val es: Executor = Executors.newSingleThreadExecutor()
        val mainThreadHandler = Handler(Looper.getMainLooper())

        es.execute(FileLoadTask(context, this, 0))
    }

    /**
     * Logs the network info, then lets NetworkRepository load with a NetworkRouteLoader of kind 2
     * that refers back to this view model.
     */
    fun loadNetwork(context: Context) {
        MobileConfig.getInstance()
        Logger.log("b", "loadNetwork ${MobileConfig.networkInfo(context)}")

        NetworkRepository.load(context, NetworkRouteLoader(2, this, context))
    }

    fun loadConfigB(context: Context){
        MobileConfig.getInstance()
        // getInstance also sets the User-Agent the helper's requests send.
        MapBundleHelper.getInstance()!!

        val es: Executor = Executors.newSingleThreadExecutor()
        val mainThreadHandler = Handler(Looper.getMainLooper())

        es.execute(
            FileLoadTask(
                context,
                this,
                1
            )
        )
    }

    fun loadConfigC(context: Context){
        MobileConfig.getInstance()
        val es: Executor = Executors.newSingleThreadExecutor()
        val mainThreadHandler = Handler(Looper.getMainLooper())

        es.execute(FileLoadTask(context, this, 2))
    }

    /**
     * Uses one process-wide ClusterRepository, creating it if needed. For non-null input the map
     * is replaced before parsing, so malformed JSON leaves it empty or partly filled. Keys whose
     * value is not an array are skipped. For example,
     * {"clusters":{"A":[{"code":"x","mode":"bus"}],"B":1}} yields only "A", holding one
     * ClusterHeader("x","bus",null).
     */
    fun parseClusters(jsonData: String?){
        if(clusterGroups == null) {
            if (ClusterRepository.instance == null) {
                ClusterRepository.instance = ClusterRepository()
            }

            clusterGroups = ClusterRepository.instance
        }

        val groups = clusterGroups!!
        if (jsonData != null) {
            Logger.log("h", "Cluster Group data $jsonData")
            groups.clusterGroups = HashMap()
            try {
                val clusters = JSONObject(jsonData).optJSONObject("clusters")
                if (clusters != null) {
                    val keys = clusters.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (clusters.opt(key) is JSONArray) {
                            val list = ArrayList<ClusterHeader>()
                            val array = clusters.opt(key) as JSONArray
                            for (i in 0 until array.length()) {
                                val code = array.optJSONObject(i).optString("code")
                                val services = array.optJSONObject(i).optJSONArray("services")
                                val mode = array.optJSONObject(i).optString("mode")
                                val item = ClusterHeader(code, mode, services)
                                list.add(item)
                            }
                            groups.clusterGroups!!.put(key, list)
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Keeps the whole JSON object, and only when it has a "pois" key; otherwise earlier data
     * stays. poisLoaded is posted true in every case, even for null or unparsable input. postValue
     * makes that safe to call off the main thread.
     */
    fun parsePois(jsonData: String?) {
        Logger.log("b", "poi data loaded [${jsonData}]")

        val store = getPoiStore()
        if (jsonData != null) {
            try {
                val json = JSONObject(jsonData)
                if (json.has("pois")) {
                    Logger.log(store.tag, "poi data set")
                    store.data = json
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if(poisLoaded == null){
            poisLoaded = MutableLiveData(false)
        }

        poisLoaded!!.postValue(true)
    }

    /**
     * When both ends are set, they trade places in a new selection. Otherwise only the target is
     * toggled: FROM becomes TO, and any other value, including null, becomes FROM.
     */
    fun swapSelection() {
        if(getSelection().value!!.from != null && getSelection().value!!.to != null) {
            val swap = RouteSelection()

            swap.to = getSelection().value!!.from
            swap.from = getSelection().value!!.to

            getSelection().value = swap
        }
        else {
            if(getTargetState().value == Direction.FROM) {
                getTargetState().value = Direction.TO
            }
            else {
                getTargetState().value = Direction.FROM
            }
        }
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
