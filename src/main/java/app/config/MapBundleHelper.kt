/*
 * Turns chains of route legs into JSON journey objects and manages the installed map bundle, all
 * through static functions in the companion object. Journey building walks RouteLeg.previousLeg
 * links backwards from a start leg. appendLegStops, appendWalkLeg and appendIntermediateStops add
 * objects to a JSONArray the caller passes in, using the shared putStation, putStationPoint and
 * putPlacePoint writers. Bundle handling goes through the MapBundleStore singleton: it blacklists
 * a version and falls back to another, wipes the map and ota directories back to the bundled map,
 * reports the version and downloads updates through OkHttp. getInstance must run before
 * checkForUpdate, because it fills the USER_AGENT header that the request reads with a non-null
 * assertion.
 */
package app.config

import androidx.fragment.app.FragmentActivity
import app.jobs.Connection
import app.jobs.NetworkRouter
import app.jobs.RouteLeg
import app.jobs.RoutePlatform
import app.jobs.ServiceInfo
import app.jobs.Station
import app.jobs.StationGraph
import app.subscription.Logger
import android.animation.ValueAnimator
import app.map.DataCallback
import app.map.MapBundleStore
import app.map.MapStateListener
import app.map.MapUpdateCallback
import app.map.MapVersion
import app.map.SvgLog
import app.home.Place
import app.map2.MapLoader
import app.routebuilder.RouteBuilder
import app.search.Endpoint
import app.task.TaskDispatcher
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File

/**
 * Instances carry nothing but an integer type; the shared state and every function shown live in
 * the companion object.
 */
class MapBundleHelper {
    // selects which of the shared callbacks' behaviours this instance takes
    @JvmField
    val type: kotlin.Int

    constructor(type: kotlin.Int) {
        this.type = type
    }

    /**
     * appContext is not stored; the instance keeps only type.
     */
    constructor(appContext: kotlin.Any?, type: kotlin.Int) : this(type)

    /**
     * Neither argument is stored; instances built this way always have type 21.
     */
    constructor(values: kotlin.IntArray?, animator: ValueAnimator?) : this(21)

    companion object {
        // Filled lazily by getInstance with type 11.
        @JvmField
        var instance: MapBundleHelper? = null
        @JvmField
        var instanceAlt: MapBundleHelper? = null
        // Shared instance with type 7.
        @JvmField
        val DEFAULT: MapBundleHelper = MapBundleHelper(7)
        @JvmField
        var enabled: kotlin.Boolean = true
        @JvmField
        var blacklisted: kotlin.Boolean = false
        // Set by getInstance and sent as the User-Agent header in checkForUpdate, which throws at
        // its !! if this is still null.
        @JvmField
        var USER_AGENT: kotlin.String? = null
        @JvmField
        var locale: kotlin.String? = null

        /**
         * fetch last leg in service
         */
        @JvmStatic
        fun getLastLegForService(leg: RouteLeg): RouteLeg {
            // Walks backwards through previousLeg links while each earlier leg is on the same
            // ServiceInfo instance as leg and either keeps the current leg's direction or is at an
            // accessible station. Returns the first earlier leg that fails this test, not the last
            // one that passed; if the chain runs out first, it returns the earliest leg reached.
            // Example: for chain C to B to A, where B has the same service and direction and A has
            // another service, starting at C returns A.
            Logger.debug("c", "getLastLegForService start leg = $leg")
            var current: RouteLeg = leg
            while (current.previousLeg != null) {
                Logger.debug("c", "getLastLegForService try leg = $current")
                val previous = current.previousLeg!!
                var previousPlatform: RoutePlatform = previous.platform
                val startPlatform: RoutePlatform = leg.platform
                // Services are compared by identity, so two separate but equal ServiceInfo objects
                // end the walk.
                if (previousPlatform.service === startPlatform.service) {
                    val direction: kotlin.Int = current.platform.direction
                    // An accessible station lets the walk continue even when the direction
                    // changes.
                    if (previousPlatform.direction == direction || previousPlatform.station.accessible) {
                        current = previous
                        continue
                    }
                }
                Logger.debug("c", "getLastLegForService return = $previous")
                Logger.debug(
                    "c",
                    ("reason = service [" + (previousPlatform.service
                        !== startPlatform.service) + "] direction[" + (previousPlatform.direction
                            != startPlatform.direction && !previousPlatform.station.accessible) + "]")
                )
                return previous
            }
            Logger.debug("c", "getLastLegForService return = $current")
            return current
        }

        // Appends one JSON leg for the ride from startLeg back to endLeg, found by following
        // previousLeg links from startLeg. Each leg passed before endLeg is reached is collected
        // in between, nearest to startLeg first. Nothing is appended when startLeg is null, when
        // endLeg is null, or when the chain ends without meeting endLeg by identity.
        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun appendLegStops(
            travel: org.json.JSONArray,
            startLeg: RouteLeg?,
            endLeg: RouteLeg?
        ) {
            if (startLeg == null) {
                Logger.debug("c", "appendLeg firstLeg[null], skip")
                return
            }
            val between: java.util.ArrayList<RouteLeg> = java.util.ArrayList<RouteLeg>()
            var lastLeg: RouteLeg? = startLeg
            while (lastLeg != null) {
                // Stepping before the identity test means startLeg itself is never compared with
                // endLeg.
                lastLeg = lastLeg.previousLeg
                if (lastLeg == null) {
                    return
                }
                if (lastLeg === endLeg) {
                    // The leg just after endLeg in the chain: the last collected leg, or startLeg
                    // when endLeg is its immediate predecessor.
                    var lastEndLeg: RouteLeg
                    if (between.size > 0) {
                        lastEndLeg = between[between.size - 1]
                    } else {
                        lastEndLeg = startLeg
                    }
                    // Example: startLeg.cost 30, lastEndLeg.cost 12 and lastEndLeg.via.duration 4
                    // give 22 minutes, which is stored as 1320000 in duration.
                    val cost: kotlin.Int = startLeg.cost - lastEndLeg.cost + lastEndLeg.via.duration
                    val legJson: org.json.JSONObject = org.json.JSONObject()
                    // The service and start station come from startLeg; the end station comes from
                    // endLeg.
                    val svcInfo: ServiceInfo = startLeg.platform.service
                    legJson.put("service_code", svcInfo.name)
                    legJson.put("service", svcInfo.json)
                    putStationPoint(legJson, "start", startLeg.platform.station)
                    putStationPoint(legJson, "end", endLeg!!.platform.station)
                    legJson.put("duration_mins", cost)
                    legJson.put("duration", cost * 60000)
                    // intermediate holds only the stations of the between legs. intermediatePlus
                    // also holds pass-through stations: first startLeg's own, then each between
                    // station followed by its passThru list.
                    val intermediate: org.json.JSONArray = org.json.JSONArray()
                    val intermediatePlus: org.json.JSONArray = org.json.JSONArray()
                    if (startLeg.passThru != null) {
                        Logger.debug("c", "firstLeg[" + startLeg.passThru + "] has passthru, append")
                        for (station: Station? in startLeg.passThru!!) {
                            Logger.debug("c", "firstLeg add [" + station!!.code + "]  passthru")
                            putStation(intermediatePlus, station)
                        }
                    }
                    if (between.size > 0) {
                        for (leg: RouteLeg? in between) {
                            putStation(intermediate, leg!!.platform.station)
                            putStation(intermediatePlus, leg.platform.station)

                            if (leg.passThru != null) {
                                Logger.debug("c", "inter[" + leg.passThru + "] has passthru, append")
                                for (station: Station? in leg.passThru!!) {
                                    Logger.debug("c", "inter add [" + station!!.code + "]  passthru")
                                    putStation(intermediatePlus, station)
                                }
                            }
                        }
                    }
                    // Empty arrays are left out, so a leg with no stops has neither key.
                    if (intermediate.length() > 0) {
                        legJson.put("intermediate_stops", intermediate)
                    }
                    if (intermediatePlus.length() > 0) {
                        legJson.put("intermediate_stops_plus", intermediatePlus)
                    }
                    Logger.debug(
                        "c",
                        "service[" + svcInfo.name + "] cost[" + cost + "] firstLeg[" + (startLeg.cost) + "] secondLastLeg[" + (lastEndLeg.cost) + "] link[" + (lastEndLeg
                            .via
                            .duration) + "]"
                    )
                    travel.put(legJson)
                    return
                } else {
                    between.add(lastLeg)
                }
            }
        }

        // Appends a WALK leg between a place and a leg's station. When before is true the place is
        // the start and the station the end; when false it is the reverse. The duration uses the
        // absolute value of walk.duration, so -7 and 7 both give 7 minutes and 420000 ms.
        // walk.coords goes unchanged into geometry.coords.
        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun appendWalkLeg(
            travel: org.json.JSONArray,
            walk: Place,
            leg: RouteLeg,
            before: kotlin.Boolean
        ) {
            val mins: kotlin.Int = kotlin.math.abs(walk.duration)
            val legJson: org.json.JSONObject = org.json.JSONObject()
            legJson.put("service_code", "WALK")
            legJson.put("service", ServiceInfo.walkService())
            if (before) {
                putPlacePoint(legJson, "start", walk)
                putStationPoint(legJson, "end", leg.platform.station)
            } else {
                putStationPoint(legJson, "start", leg.platform.station)
                putPlacePoint(legJson, "end", walk)
            }
            legJson.put("duration_mins", mins)
            legJson.put("duration", mins * 60000)
            val geo: kotlin.String? = walk.coords
            val geom: org.json.JSONObject = org.json.JSONObject()
            geom.put("coords", geo)
            legJson.put("geometry", geom)
            travel.put(legJson)
        }

        // Marks currentVersion as blacklisted for contextId, then looks for a fallback version. If
        // none is found, the bundled assets are copied in. A version found by the search on the
        // next line is installed with listener; otherwise listener gets a message, so listener
        // must be non-null on that path.
        @JvmStatic
        fun revertBlacklistedMap(
            context: android.content.Context?,
            contextId: kotlin.String?,
            currentVersion: kotlin.String?,
            listener: MapStateListener?
        ) {
            SvgLog.debug("t7.c", "blacklist version [$currentVersion]")
            MapBundleStore.getInstance().blacklist(context, contextId, currentVersion)

            var nextVersion: kotlin.String? = MapBundleStore.getInstance().findFallbackVersion(context, contextId)
            SvgLog.debug("t7.c", "blacklist complete. revert to version [$nextVersion]")

            if (nextVersion == null) {
                SvgLog.debug("t7.c", "blacklist - no bundles, copy from assets")
                MapBundleStore.getInstance().copyFromAssets(context)
            }

            // Searched again whether or not assets were copied, so a bundle copied from assets can
            // be found.
            nextVersion = MapBundleStore.getInstance().findFallbackVersion(context, contextId)
            SvgLog.debug("t7.c", "blacklist complete. revert to version [$nextVersion]")
            if (nextVersion != null) {
                SvgLog.debug("t7.c", "blacklist - install reverted version [$nextVersion]")
                MapBundleStore.getInstance().install(context, contextId, nextVersion, listener)
            } else {
                SvgLog.debug("t7.c", "blacklist but no bundles available to revert to")
                listener!!.onMessage("no bundles available!")
            }
        }

        // Deletes downloaded map data and saves null versions, then starts a background thread
        // running a TaskDispatcher built with 3. context must be non-null, or the !! below throws.
        @JvmStatic
        fun resetToBundledMap(context: android.content.Context?) {
            SvgLog.debug("t7.c", "resetToBundledMap")

            MapBundleStore.getInstance()
            val tag: kotlin.String = MapBundleStore.TAG
            SvgLog.debug(tag, "clearAllData")
            // getDir with mode 0 (private) returns the app's named directory and creates it if it
            // does not exist.
            val otaDir: File = context!!.getDir("ota", 0)
            val mapDir: File = context.getDir("map", 0)
            // Only the direct entries of map are deleted; File.delete removes a folder only when
            // it is empty.
            for (name: kotlin.String in mapDir.list()) {
                File(mapDir, name).delete()
                SvgLog.debug(tag, "deleted file " + name + " in " + mapDir.name)
            }
            for (name: kotlin.String in otaDir.list()) {
                val file: File = File(otaDir, name)
                // For each folder, the files of the directory that MapBundleStore.getBundleDir
                // gives for its name are deleted first, then the folder itself is deleted; plain
                // files are deleted directly.
                if (file.isDirectory) {
                    SvgLog.debug(tag, "found folder " + name + " in " + otaDir.name)
                    SvgLog.debug(tag, "clearAllData")
                    val bundleDir: File = MapBundleStore.getBundleDir(context, name)
                    bundleDir.list()
                    for (child: kotlin.String in bundleDir.list()) {
                        File(bundleDir, child).delete()
                        SvgLog.debug(tag, "deleted file " + child + " in " + bundleDir.name)
                    }
                    file.delete()
                    SvgLog.debug(tag, "deleted folder " + name + " in " + otaDir.name)
                } else {
                    file.delete()
                    SvgLog.debug(tag, "deleted file " + name + " in " + otaDir.name)
                }
            }
            MapBundleStore.saveVersion(context, null, null)

            SvgLog.debug("t7.c", "loadBundledMap")
            // Loading runs on a new thread, so this method returns before the bundled map is
            // loaded.
            val bundleThread: java.lang.Thread = java.lang.Thread(TaskDispatcher(context, 3))
            bundleThread.start()
        }

        // Reads the current version from MapBundleStore; the result may be null.
        @JvmStatic
        fun getStoredMapVersion(activity: FragmentActivity): kotlin.String? {
            return MapBundleStore.getInstance().getCurrentVersion(activity)
        }

        // Starts an asynchronous download from policyPath only when its file name gives a version
        // different from the stored one; the response goes to a MapUpdateCallback wrapping
        // callback. A null policyPath is logged and thrown as NullPointerException. A file name
        // that gives no version, or the stored one, only logs and skips the request.
        @JvmStatic
        fun checkForUpdate(
            context: android.content.Context?,
            policyPath: kotlin.String?,
            callback: DataCallback?
        ) {
            SvgLog.debug("t7.c", "checkForUpdate")
            val updateCallback: MapUpdateCallback = MapUpdateCallback(context, callback)

            if (policyPath == null) {
                SvgLog.error(MapUpdateCallback::class.java.simpleName, "cannot download from null url")
                throw kotlin.NullPointerException("Cannot download from null url")
            } else {
                val url: kotlin.String = policyPath.toString()
                val version: kotlin.String? = MapVersion.getRemoteFilename(url)

                if (version != null && version != MapBundleStore.getInstance().getStoredVersion(context, null)) {
                    // USER_AGENT must already be set, normally by getInstance, or the !! throws
                    // here.
                    val request: okhttp3.Request =
                        okhttp3.Request.Builder().url(policyPath).header("User-Agent", USER_AGENT!!)
                            .build()
                    val client: okhttp3.OkHttpClient = okhttp3.OkHttpClient()
                    val call: okhttp3.Call = client.newCall(request)
                    // FirebasePerfOkHttpClient.enqueue queues the call for Firebase Performance
                    // Monitoring to record, so updateCallback runs later on an OkHttp thread, not
                    // on the caller's.
                    FirebasePerfOkHttpClient.enqueue(call, updateCallback)
                } else {
                    SvgLog.error(
                        MapUpdateCallback::class.java.simpleName, "file is blacklisted"
                    )
                }
            }
        }

        // Turns the stored version into a display string, or returns null when none is stored. The
        // first dot-separated part is split on v, so v3.14.2 gives prefix 3, major 14 and, when
        // MapVersion.hasMinorVersion says so, minor 2. That yields 3.14.2, or 3.14 without a minor
        // part. A first part with no v, too few parts, or non-numeric parts throw.
        @JvmStatic
        fun getMapVersionString(context: android.content.Context?): kotlin.String? {
            val curVer: kotlin.String? = MapBundleStore.getInstance().getCurrentVersion(context)
            var friendly: kotlin.String? = null
            if (curVer != null && curVer.split(".").toTypedArray().get(0) != null) {
                val prefix: kotlin.Int =
                    curVer.split(".").toTypedArray().get(0).split("v").toTypedArray()
                        .get(1).toInt()
                val major: kotlin.Int = curVer.split(".").toTypedArray().get(1).toInt()
                if (!MapVersion.hasMinorVersion(curVer)) {
                    friendly = "$prefix.$major"
                } else {
                    val minor: kotlin.Int =
                        curVer.split(".").toTypedArray().get(2).toInt()
                    friendly = "$prefix.$major.$minor"
                }
            }
            return friendly
        }

        // On the first call, creates the shared instance with type 11 and builds USER_AGENT from
        // the http.agent system property plus an OkHttp suffix. Later calls return the same
        // instance and leave USER_AGENT unchanged.
        @JvmStatic
        fun getInstance(): MapBundleHelper? {
            if (instance == null) {
                instance = MapBundleHelper(11)
                USER_AGENT = java.lang.System.getProperty("http.agent") + " OkHttp4.12.0"
            }
            return instance
        }

        // Appends the calling stations between two station codes to travel when the graph has no
        // direct connection between them, each as an object holding only code and name. Nothing is
        // appended when either code is unknown to graph, when a direct link exists, or when the
        // routed path is not exactly one leg.
        @JvmStatic
        fun appendIntermediateStops(
            graph: StationGraph,
            travel: org.json.JSONArray,
            currStationCode: kotlin.String,
            prevStationCode: kotlin.String
        ) {
            // check if currStation links back to prevStation. If not then we want to
            // find the shortest route and include (if it is a known cluster)
            val currStation: Station? = graph.findStation(currStationCode)
            val prevStation: Station? = graph.findStation(prevStationCode)

            if (currStation != null && prevStation != null) {
                val outLinks: kotlin.IntArray = prevStation.outLinks
                val inLinks: kotlin.IntArray
                val stations: kotlin.Array<Station> = graph.stations
                val connections: kotlin.Array<Connection> =
                    graph.connections

                var currClusterName: kotlin.String
                var prevClusterName: kotlin.String
                var found: kotlin.Boolean = false

                currClusterName = currStation.name
                prevClusterName = prevStation.name
                // Only prevStation's links are scanned, outgoing first, and a connection counts if
                // it joins the two stations in either direction.
                for (linkIndex: kotlin.Int in outLinks) {
                    val connection: Connection = connections.get(linkIndex)
                    val fromStation: Station = stations.get(connection.fromIndex)
                    val toStation: Station = stations.get(connection.toIndex)
                    if (((fromStation.code == prevStation.code) && (toStation.code == currStationCode)) || ((fromStation.code == currStationCode) && (toStation.code == prevStation.code))) {
                        found = true
                        break
                    }
                }

                // In-links are scanned only when no out-link matched.
                if (!found) {
                    inLinks = prevStation.inLinks
                    for (linkIndex: kotlin.Int in inLinks) {
                        val connection: Connection = connections.get(linkIndex)
                        val fromStation: Station = stations.get(connection.fromIndex)
                        val toStation: Station = stations.get(connection.toIndex)
                        if (((fromStation.code == prevStation.code) && (toStation.code == currStationCode)) || ((fromStation.code == currStationCode) && (toStation.code == prevStation.code))) {
                            found = true
                            break
                        }
                    }
                }

                if (!found) {
                    Logger.debug(
                        "c",
                        "intermediate stop link doesn't exist current[" + currStationCode + "][" + currClusterName + "] prev[" + prevStationCode + "][" + prevClusterName + "]"
                    )
                    // With no direct link, the fastest route from prev to curr is built, and the
                    // intermediate stops of its single leg are used.
                    val router: NetworkRouter = NetworkRouter(graph)

                    try {
                        val fastestRoute: RouteLeg = router.getRoute(prevStationCode, currStationCode)
                        val route = RouteBuilder.build(
                            Endpoint(prevStation.code),
                            Endpoint(currStation.code),
                            fastestRoute
                        )
                        // Routes with zero legs or several legs add nothing.
                        if (route.legCount() != 1) {
                            Logger.debug("c", "intermediate stop invalid route")
                        } else {
                            Logger.debug("c", "intermediate stop route has 1 leg, valid")

                            // A leg with no intermediate stops gives an empty array, so nothing is
                            // appended.
                            val stopCodes: kotlin.Array<kotlin.String> =
                                route.getLeg(0)!!.getIntermediateStops() ?: arrayOf()
                            for (stopCode: kotlin.String in stopCodes) {
                                Logger.debug("c", "intermediate stop route calling station [$stopCode]")
                                var station: Station? = null
                                for (candidate: Station in stations) {
                                    // Calling stations are matched by code. If no station
                                    // matches, the !! throws. The catch below swallows it, leaving
                                    // any stops already put into travel.
                                    if (stopCode == candidate.code) {
                                        station = candidate
                                        break
                                    }
                                }
                                val stopJson: org.json.JSONObject = org.json.JSONObject()
                                stopJson.put("code", station!!.code)
                                stopJson.put("name", station.name)
                                Logger.debug(
                                    "c",
                                    "intermediate stop link include[" + station.code + "] [" + station.name + "]"
                                )
                                travel.put(stopJson)
                            }
                        }
                    } catch (ex: java.lang.Exception) {
                        // Any exception from routing or from the station lookup is only printed.
                        // Stops already added stay in travel, and the method goes on to the log
                        // below.
                        ex.printStackTrace()
                    }
                    Logger.debug(
                        "c",
                        "intermediate stop link set up current[" + currStationCode + "][" + currClusterName + "] prev[" + prevStationCode + "][" + prevClusterName + "]"
                    )
                } else {
                    Logger.debug(
                        "c",
                        "intermediate stop link already exists current[" + currStationCode + "][" + currClusterName + "] prev[" + prevStationCode + "][" + prevClusterName + "]"
                    )
                }
            } else {
                Logger.debug("c", "intermediate stop link unknonwn - we dont recognise this cluster")
            }
        }

        // Appends a station object with name, visible name, code and inactive flag; station must
        // be non-null.
        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun putStation(stationList: org.json.JSONArray, station: Station?) {
            val stationObj: org.json.JSONObject = org.json.JSONObject()
            stationObj.put("name", station!!.name)
            stationObj.put("visiblename", station.visibleName())
            stationObj.put("code", station.code)
            stationObj.put("in_active", station.inactive)
            stationList.put(stationObj)
        }

        // Stores a station under label in dest, with name, visible name, code and coordinates;
        // unlike putStation, it writes no inactive flag.
        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun putStationPoint(dest: org.json.JSONObject, label: kotlin.String, station: Station?) {
            val point: org.json.JSONObject = org.json.JSONObject()
            point.put("name", station!!.name)
            point.put("visiblename", station.visibleName())
            point.put("code", station.code)
            point.put("geo_lat", station.latitude)
            point.put("geo_long", station.longitude)
            dest.put(label, point)
        }

        // Stores a place under label. visiblename is translated through MapLoader only when
        // isCurrentLanguage returns true; otherwise it repeats the plain name. No code key is
        // written.
        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun putPlacePoint(dest: org.json.JSONObject, label: kotlin.String, place: Place) {
            val point: org.json.JSONObject = org.json.JSONObject()
            point.put("name", place.name)
            if (MapLoader.getInstance().isCurrentLanguage()) {
                point.put("visiblename", MapLoader.getInstance().translate(place.name))
            } else {
                point.put("visiblename", place.name)
            }

            point.put("geo_lat", place.latitude)
            point.put("geo_long", place.longitude)
            dest.put(label, point)
        }

        // Always converts a fixed 10 dp to pixels. The view only supplies the display metrics, so
        // at a density of 2.5 the result is 25.0.
        @JvmStatic
        fun dpToPx(view: android.view.View): kotlin.Float {
            return android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 10f, view.resources.displayMetrics)
        }
    }
}
