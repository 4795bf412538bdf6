/*
 * Acts in one of several unrelated roles chosen by an integer kind, using three untyped slots that
 * each constructor fills and each method casts as it needs. Built from an activity (kind 8), it
 * hides a web overlay and wires it and its toolbar into the push singletons. With kind 5 it
 * carries a fixed city catalogue that getFilteredCities reorders around the running app's own
 * city, and with kind 9 it holds a single-thread executor and a deque. Any kind other than 5, 9
 * and 13 gets three empty maps, which parseNetwork fills while it turns a JSON network into a
 * StationGraph with indexed services, stations and connections, per-station in and out links, and
 * per-service chains of consecutive links.
 */
package app.metro

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.push.NotificationHandler
import app.push.PushNotifier

import app.cities.CityEntry
import app.links.EventLogger
import app.subscription.Logger
import app.search.IconSet
import app.jobs.ServiceInfo
import app.jobs.Station
import app.jobs.Connection
import app.jobs.StationGraph

import com.melvovio.isubway.R

import java.util.ArrayDeque
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

class MetroNetwork {
    // What these fields hold depends on [kind].
    @JvmField
    var container: Any? = null
    /**
     * preferencesReadyDep holds: for kind 5, the map from a city to its related cities; for kind
     * 9, an empty deque; for kind 8, the toolbar; for other kinds from the int constructor,
     * service name to service JSON, filled by parseNetwork.
     */
    @JvmField
    var preferencesReadyDep: Any? = null
    /**
     * cache holds: for kind 5, package name to city name; for kind 9, null; for kind 8, the web
     * view, which may be null; for other kinds, cluster name to station index, filled by
     * parseNetwork.
     */
    @JvmField
    var cache: Any? = null
    /**
     * Decides how the three slots are read; it is fixed once a constructor runs, while the slots
     * themselves stay writable.
     */
    @JvmField
    val kind: Int

    /**
     * Stores the values as given; nothing checks that they have the shapes the kind implies, so a
     * wrong pairing only shows up later as a failed cast.
     */
    constructor(container: Any?, preferencesReadyDep: Any?, cache: Any?, kind: Int) {
        this.kind = kind
        this.container = container
        this.preferencesReadyDep = preferencesReadyDep
        this.cache = cache
    }


    constructor(activity: Activity) {
        kind = 8
        // The page overlay over the home screen: its toolbar and the web view a push's link opens in.
        val view = activity.findViewById<View>(R.id.webOverlay)!!
        container = view
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)!!
        preferencesReadyDep = toolbar
        cache = activity.findViewById<WebView>(R.id.downloadWebView)
        // The overlay starts hidden.
        view.visibility = View.GONE
        // The push dialog opens its links in this web view, and a push's unsupported deep link
        // shows the failure dialog through it (imports: app.push.PushNotifier, app.push.NotificationHandler).
        PushNotifier.getInstance().urlCallback = this
        NotificationHandler.getInstance().failureCallback = this
        toolbar.setNavigationOnClickListener(ClickDispatcher(this, 7))
    }

    /**
     * Fills the slots by kind: container becomes the city list for 5, the executor for 9 and a
     * service-name-to-index map in the default case; kind 13 leaves all three slots null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                // The 26 cities in display order; getFilteredCities keeps this order for the
                // cities it does not move.
                container = listOf(
                    CityEntry("Guangzhou", R.drawable.guangzhou),
                    CityEntry("Manchester", R.drawable.manchester),
                    CityEntry("Tyne & Wear", R.drawable.tyne_and_wear),
                    CityEntry("Beijing", R.drawable.beijing),
                    CityEntry("Los Angeles", R.drawable.losangeles),
                    CityEntry("Shanghai", R.drawable.shanghai),
                    CityEntry("Chicago", R.drawable.chicago),
                    CityEntry("Hong Kong", R.drawable.hongkong),
                    CityEntry("Madrid", R.drawable.madrid),
                    CityEntry("Mexico City", R.drawable.mexicocity),
                    CityEntry("Hamburg", R.drawable.hamburg),
                    CityEntry("Munich", R.drawable.munich),
                    CityEntry("Delhi", R.drawable.delhi),
                    CityEntry("Tokyo", R.drawable.tokyo),
                    CityEntry("Singapore", R.drawable.singapore),
                    CityEntry("Boston", R.drawable.boston),
                    CityEntry("Seoul", R.drawable.seoul),
                    CityEntry("Washington DC", R.drawable.washington_dc),
                    CityEntry("Barcelona", R.drawable.barcelona),
                    CityEntry("Dubai", R.drawable.dubai),
                    CityEntry("Nottingham", R.drawable.nottingham),
                    CityEntry("Berlin", R.drawable.berlin),
                    CityEntry("Paris", R.drawable.paris),
                    CityEntry("Rome", R.drawable.rome),
                    CityEntry("Sheffield", R.drawable.sheffield),
                    CityEntry("Stockholm", R.drawable.stockholm)
                )
                // Five related city names per key. Cities with no key, such as Rome or Stockholm,
                // are never used as the centre of a reordering. Every name in these lists also
                // appears in the city list above.
                preferencesReadyDep = mapOf(
                    "Guangzhou" to listOf("Beijing", "Shanghai", "Hong Kong", "Tokyo", "Seoul"),
                    "Manchester" to listOf("Tyne & Wear", "Sheffield", "Nottingham", "Barcelona", "Paris"),
                    "Tyne & Wear" to listOf("Manchester", "Sheffield", "Nottingham", "Barcelona", "Paris"),
                    "Beijing" to listOf("Shanghai", "Guangzhou", "Hong Kong", "Tokyo", "Seoul"),
                    "Los Angeles" to listOf("Chicago", "Washington DC", "Boston", "Mexico City", "Hong Kong"),
                    "Shanghai" to listOf("Beijing", "Guangzhou", "Hong Kong", "Tokyo", "Seoul"),
                    "Chicago" to listOf("Los Angeles", "Washington DC", "Boston", "Mexico City", "Hong Kong"),
                    "Hong Kong" to listOf("Beijing", "Shanghai", "Guangzhou", "Tokyo", "Seoul"),
                    "Mexico City" to listOf("Los Angeles", "Chicago", "Washington DC", "Boston", "Hong Kong"),
                    "Madrid" to listOf("Barcelona", "Munich", "Hamburg", "Manchester", "Paris"),
                    "Hamburg" to listOf("Munich", "Barcelona", "Madrid", "Berlin", "Paris"),
                    "Munich" to listOf("Hamburg", "Barcelona", "Madrid", "Berlin", "Paris"),
                    "Delhi" to listOf("Singapore", "Hong Kong", "Tokyo", "Seoul", "Shanghai"),
                    "Tokyo" to listOf("Shanghai", "Beijing", "Guangzhou", "Hong Kong", "Seoul"),
                    "Singapore" to listOf("Hong Kong", "Tokyo", "Seoul", "Shanghai", "Beijing"),
                    "Boston" to listOf("Los Angeles", "Chicago", "Washington DC", "Mexico City", "Hong Kong"),
                    "Seoul" to listOf("Tokyo", "Shanghai", "Beijing", "Guangzhou", "Hong Kong"),
                    "Washington DC" to listOf("Los Angeles", "Chicago", "Boston", "Mexico City", "Hong Kong"),
                    "Barcelona" to listOf("Madrid", "Paris", "Berlin", "Manchester", "Munich"),
                    "Dubai" to listOf("Singapore", "Hong Kong", "Tokyo", "Seoul", "Shanghai")
                )
                // Maps an app's package name to the city it covers; every value here is also a key
                // of the related-city map.
                cache = mapOf(
                    "com.melvovio.guangzhoumetro" to "Guangzhou",
                    "com.melvovio.manchestermetro" to "Manchester",
                    "com.melvovio.tyneandwearmetro" to "Tyne & Wear",
                    "com.melvovio.beijingmetro" to "Beijing",
                    "com.melvovio.losangelesmetro" to "Los Angeles",
                    "com.melvovio.shanghaimetro" to "Shanghai",
                    "com.melvovio.chicagometro" to "Chicago",
                    "uk.co.mxdata.hongkongmetro" to "Hong Kong",
                    "uk.co.mxdata.mexicocitymetro" to "Mexico City",
                    "uk.co.mxdata.hamburgmetro" to "Hamburg",
                    "uk.co.mxdata.madridmetro" to "Madrid",
                    "uk.co.mxdata.munichmetro" to "Munich",
                    "uk.co.mxdata.delhimetro" to "Delhi",
                    "uk.co.mxdata.tokyometro" to "Tokyo",
                    "uk.co.mxdata.singaporemetro" to "Singapore",
                    "uk.co.mxdata.bostonsubway" to "Boston",
                    "uk.co.mxdata.seoulsubway" to "Seoul",
                    "uk.co.mxdata.washingtonmetro" to "Washington DC",
                    "uk.co.mxdata.barcelonametro" to "Barcelona",
                    "com.mxdata.dubaimetro.Market" to "Dubai"
                )
            }
            9 -> {
                preferencesReadyDep = ArrayDeque<Any?>()
                cache = null
                val queue = LinkedBlockingQueue<Runnable>()
                // One core and one maximum thread with an unbounded queue, so tasks run one at a
                // time in the order they were submitted; core threads do not time out by default,
                // so the one-second keep-alive never ends that thread.
                container = ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, queue)
            }
            13 -> {
            }
            else -> {
                // parseNetwork casts these three maps as service index, service JSON and cluster
                // index, so only instances with maps in these slots can parse.
                container = HashMap<Any?, Any?>()
                preferencesReadyDep = HashMap<Any?, Any?>()
                cache = HashMap<Any?, Any?>()
            }
        }
    }




    // Builds the station graph from a network description in JSON.
    @Throws(JSONException::class)
    fun parseNetwork(str: String?): StationGraph {
        val root = JSONObject(str)
        // Accepts either a top-level network object or one wrapped in
        // msptl_response.server_response; getJSONObject throws JSONException if neither is
        // present.
        val network = root.optJSONObject("network")
            ?: root.getJSONObject("msptl_response").getJSONObject("server_response")
        // All three arrays are required; a missing one throws out of the method.
        val servicesArray = network.getJSONArray("services")
        val clustersArray = network.getJSONArray("clusters")
        val linksArray = network.getJSONArray("links")
        val linkCodes = HashSet<String>()
        // The first pass only sizes things: linkCount counts every code and reverse-code, because
        // each may later become its own connection.
        var linkCount = 0
        for (index in 0 until linksArray.length()) {
            val link = linksArray.getJSONObject(index)
            try {
                // Read only to check that the link has a numeric mins; if it throws, the catch
                // skips the link, so it adds neither to linkCount nor to the code set.
                link.getLong("mins")
                if (link.has("code")) {
                    // linkCount is raised before the cast, so a code that is not a string still
                    // counts even though the catch skips its suffix.
                    linkCount++
                    val code = link.get("code") as String
                    // Keeps the text after the last colon, so Red:12 becomes 12; a code with no
                    // colon is kept whole because lastIndexOf gives -1. Equal suffixes from
                    // different services share one entry.
                    linkCodes.add(code.substring(code.lastIndexOf(":") + 1))
                }
                if (link.has("reverse-code")) {
                    linkCount++
                    val reverseCode = link.get("reverse-code") as String
                    linkCodes.add(reverseCode.substring(reverseCode.lastIndexOf(":") + 1))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Positions follow HashSet iteration, so a code's index holds for one parse but does not
        // follow the JSON order; codeIndex inverts this array.
        val codes = linkCodes.toTypedArray()
        val codeIndex = HashMap<String, Int>()
        for (index in codes.indices) {
            codeIndex[codes[index]] = index
        }
        // Used only to size the graph: the number of distinct service prefixes, found the same way
        // as in the services pass below.
        val serviceNames = HashSet<String>()
        for (index in 0 until servicesArray.length()) {
            var name = (servicesArray.get(index) as JSONObject).get("code") as String
            val separator = name.lastIndexOf(":")
            if (separator != -1) {
                name = name.substring(0, separator)
            }
            serviceNames.add(name)
        }

        // Metadata is optional; it is serialised and parsed again so the icon set gets its own
        // JSONObject, and an empty one if parsing fails.
        val metadata = (network.optJSONObject("metadata") ?: JSONObject()).toString()
        val iconSet = IconSet()
        try {
            iconSet.metadata = JSONObject(metadata)
        } catch (e: JSONException) {
            iconSet.metadata = JSONObject()
            e.printStackTrace()
        }
        // The graph gets the distinct service count, the cluster count, linkCount, the code array
        // and the original string; services, stations and connections are then filled by position.
        val stationGraph = StationGraph(
            iconSet,
            serviceNames.size,
            clustersArray.length(),
            linkCount,
            codes,
            str
        )
        val seenServices = HashSet<String>()
        val serviceJson = preferencesReadyDep as HashMap<String, JSONObject>
        val serviceIndex = container as HashMap<String, Int>
        val services = stationGraph.services
        // Several entries can share a prefix, as L1:a and L1:b do; only the first becomes a
        // ServiceInfo at the next free index, and its JSON is the one kept.
        for (index in 0 until servicesArray.length()) {
            val service = servicesArray.getJSONObject(index)
            var name = service.getString("code")
            val separator = name.lastIndexOf(":")
            if (separator != -1) {
                name = name.substring(0, separator)
            }
            if (!seenServices.contains(name)) {
                val size = seenServices.size
                services[size] = ServiceInfo(name)
                serviceIndex[name] = size
                serviceJson[name] = service
                seenServices.add(name)
            }
        }
        // Attaches each recorded JSON object to its ServiceInfo by looking its name up in the
        // index map.
        for (next in serviceIndex.keys) {
            services[serviceIndex[next]!!].json = serviceJson[next]!!
        }
        val clusterIndex = cache as HashMap<String, Int>
        val stations = stationGraph.stations
        for (index in 0 until clustersArray.length()) {
            val cluster = clustersArray.get(index) as JSONObject
            val name = cluster.getString("name")
            val id = cluster.getString("id")
            // Both flags are false when absent; lat and long are required, and a missing one
            // throws out of the method, unlike link errors, which are caught.
            val station = Station(
                stationGraph,
                name,
                id,
                cluster.getDouble("geo_lat"),
                cluster.getDouble("geo_long"),
                cluster.has("ignore_dirn_change") && cluster.getBoolean("ignore_dirn_change"),
                cluster.has("in_active") && cluster.getBoolean("in_active")
            )
            if (cluster.has("map_label")) {
                station.mapLabel = cluster.optString("map_label")
            }
            stations[index] = station
            // Links resolve stations by name, not id; a repeated name points to the later cluster.
            clusterIndex[name] = index
        }

        var connectionCount = 0
        val connections = stationGraph.connections
        // The second pass builds connections. Any failure inside it (a missing field, an unknown
        // station, service or code) is logged and skips only the rest of that link.
        for (index in 0 until linksArray.length()) {
            val link = linksArray.get(index) as JSONObject
            try {
                val mins = link.getLong("mins")
                val toName = link.getString("to")
                // The !! turns an unknown station name into an exception that the catch below
                // handles.
                val to = clusterIndex[toName]!!
                val fromName = link.getString("from")
                val from = clusterIndex[fromName]!!
                var code = link.get("code") as String
                var codeSuffix = code.substring(code.lastIndexOf(":") + 1)
                // The part before the last colon must name a known service; a code without a colon
                // makes substring(0, -1) throw, so the link is dropped here although the first
                // pass counted it.
                var servicePrefix = code.substring(0, code.lastIndexOf(":"))
                val service = serviceIndex[servicePrefix]!!
                val codeId = codeIndex[codeSuffix]!!
                // Without passes_thru, or if it is not an array, the connection gets an empty stop
                // list.
                var passes = IntArray(0)
                if (link.has("passes_thru")) {
                    Logger.debug("f", "link has passthru")
                    val passesArray = link.optJSONArray("passes_thru")
                    if (passesArray != null) {
                        passes = IntArray(passesArray.length())
                        Logger.debug(
                            "f",
                            "link passthru length [" + passesArray.length() + "]"
                        )
                        for (stop in 0 until passesArray.length()) {
                            // Each intermediate stop is a cluster name resolved to a station
                            // index, kept in travel order from from to to.
                            passes[stop] = clusterIndex[passesArray.optString(stop)]!!
                        }
                    }
                }
                // The to index comes before from. connectionCount advances only after a successful
                // build, so stored entries are contiguous from 0 and unused slots stay null, which
                // the loops below skip.
                connections[connectionCount] = Connection(
                    stationGraph,
                    service,
                    to,
                    from,
                    mins.toInt(),
                    codeId,
                    passes
                )
                connectionCount++
                if (link.has("reverse-code")) {
                    code = link.get("reverse-code") as String
                    codeSuffix = code.substring(code.lastIndexOf(":") + 1)
                    servicePrefix = code.substring(0, code.lastIndexOf(":"))
                    val reverseService = serviceIndex[servicePrefix]!!
                    val reverseCodeId = codeIndex[codeSuffix]!!
                    val nextCount = connectionCount + 1
                    // The reverse connection is given the forward stops in reverse order.
                    connections[connectionCount] = Connection(
                        stationGraph,
                        reverseService,
                        from,
                        to,
                        mins.toInt(),
                        reverseCodeId,
                        passes.reversedArray()
                    )
                    connectionCount = nextCount
                }
            } catch (e: Exception) {
                Logger.error("f", "Problem with link " + link, e)
            }
        }

        // For each station, scans every connection for those arriving (toIndex) and leaving
        // (fromIndex); the cost is stations times connections.
        for (stationIndex in stations.indices) {
            val inLinks = ArrayList<Int>()
            val station = stations[stationIndex]
            val outLinks = ArrayList<Int>()
            for (connectionIndex in connections.indices) {
                val connection = connections[connectionIndex]
                if (connection != null) {
                    if (connection.toIndex == stationIndex) {
                        inLinks.add(connectionIndex)
                    }
                    if (connection.fromIndex == stationIndex) {
                        outLinks.add(connectionIndex)
                    }
                }
            }
            if (inLinks.size > 0) {
                station.inLinks = IntArray(inLinks.size)
                for (position in inLinks.indices) {
                    station.inLinks[position] = inLinks[position]
                }
            } else {
                // A station with no links gets an empty array rather than being left unset.
                station.inLinks = IntArray(0)
                Logger.warn("d", "cluster [" + station.name + "][" + station.code + "] has no in links")
            }
            if (outLinks.size > 0) {
                station.outLinks = IntArray(outLinks.size)
                for (position in outLinks.indices) {
                    station.outLinks[position] = outLinks[position]
                }
            } else {
                station.outLinks = IntArray(0)
                Logger.warn("d", "cluster [" + station.name + "][" + station.code + "] has no out links")
            }
        }
        Logger.debug("b", "[LL] start service links compute")
        val serviceKeys = HashSet<String>()
        val linkKeys = HashSet<String>()
        Logger.debug("b", "[LL] build unique link hashset")
        // Splits each connection of a non-ignored service into hops through its stops: from 3 with
        // stops [5, 7] to 9 gives 3-5, 5-7 and 7-9, which collectLink gathers into the two sets
        // under the service key.
        for (connectionIndex in connections.indices) {
            val connection = connections[connectionIndex] ?: continue
            val service = services[connection.serviceIndex]
            if (!service.isIgnored()) {
                val stops = connection.passesThrough as IntArray
                val stopCount = stops.size
                val to = connection.toIndex
                var from = connection.fromIndex
                if (stopCount > 0) {
                    for (stop in stops) {
                        EventLogger.collectLink(serviceKeys, linkKeys, from, stop, service.serviceKey())
                        from = stop
                    }
                    EventLogger.collectLink(serviceKeys, linkKeys, from, to, service.serviceKey())
                } else {
                    EventLogger.collectLink(serviceKeys, linkKeys, from, to, service.serviceKey())
                }
            }
        }
        Logger.debug("b", "[LL] build unique link hashset complete")
        Logger.debug("b", "[LL] links[" + linkKeys.size + "]")
        Logger.debug("b", "[LL] services[" + serviceKeys.size + "]")
        Logger.debug("b", "[LL] split links by service")
        // Links of each service are joined into chains where one link starts at the end of the previous one.
        val chains = ArrayList<Any?>()
        // Link keys are read as comma-separated service, from and to; field 0 selects this
        // service's links.
        for (service in serviceKeys) {
            Logger.debug("b", "[LL] check service [$service]")
            val serviceChains = ArrayList<LinkedList<String>>()
            val serviceLinks = ArrayList<String>()
            for (link in linkKeys) {
                if (service == link.split(",")[0]) {
                    serviceLinks.add(link)
                }
            }
            Logger.debug("b", "[LL] links on service [" + serviceLinks.size + "]")
            // Each link joins the first chain whose last link ends where it starts, unless that
            // last link began where this one ends, which would turn straight back; otherwise it
            // starts a new chain. For S,1,2 then S,2,3 then S,3,2, the first two form one chain
            // and S,3,2 starts its own.
            for (link in serviceLinks) {
                val from = link.split(",")[1].toInt()
                val to = link.split(",")[2].toInt()
                var chainIndex = 0
                while (true) {
                    if (chainIndex >= serviceChains.size) {
                        val chain = LinkedList<String>()
                        chain.add(link)
                        serviceChains.add(chain)
                        break
                    }
                    val chain = serviceChains[chainIndex]
                    val first = chain.peekFirst()
                    val last = chain.peekLast()
                    if (first != null && last != null) {
                        val lastFrom = last.split(",")[1].toInt()
                        val lastTo = last.split(",")[2].toInt()
                        first.split(",")[1].toInt()
                        first.split(",")[2].toInt()
                        if (lastTo == from && lastFrom != to) {
                            chain.addLast(link)
                            break
                        }
                    }
                    chainIndex++
                }
            }
            // Chains follow HashSet iteration order, so how many there are can vary between runs
            // for the same input.
            chains.addAll(serviceChains)
        }
        Logger.debug("b", "[LL] split links by service complete")
        Logger.debug("b", "[LL] number of linked lists c[" + chains.size + "]")
        var previous: List<*> = chains
        // mergeChains runs again while a round still changes the number of chains; the first round
        // that returns as many chains as it was given ends the loop, and its result becomes
        // serviceLinks.
        var merged = EventLogger.mergeChains(chains)
        while (merged.size != previous.size) {
            Logger.debug(
                "b",
                "[LL] Consolidate round start sizes o[" + previous.size + "]c[" + merged.size + "]"
            )
            val next = EventLogger.mergeChains(merged)
            Logger.debug(
                "b",
                "[LL] Consolidate round end sizes o[" + merged.size + "]c[" + next.size + "]"
            )
            previous = merged
            merged = next
        }
        stationGraph.serviceLinks = merged
        Logger.debug(
            "b",
            "[LL] finish service links compute c[" + stationGraph.serviceLinks.size + "]s[" + services.size + "]"
        )
        return stationGraph
    }


    /**
     * Reorders rather than removes. It finds the city for this app's package name and returns the
     * other cities in list order, then that city's related cities in related-list order, then the
     * city itself last. For the Manchester entry this gives 20 other cities, then Tyne & Wear,
     * Sheffield, Nottingham, Barcelona and Paris, then Manchester. An unmapped package, or a city
     * with no related list, returns the full list unchanged. It needs a kind 5 instance.
     */
    fun getFilteredCities(context: Context): List<CityEntry> {
        val packageName = context.packageName
        val excludeCurrent = (cache as Map<*, *>)[packageName] as String?
        val allCities = container as List<CityEntry>
        val filteredNeighbors = if (excludeCurrent != null) {
            val relatedCities = (preferencesReadyDep as Map<*, *>)[excludeCurrent] as List<String>?
            if (relatedCities != null) {
                val others = allCities.filter { city -> city.name != excludeCurrent && !relatedCities.contains(city.name) }
                val sortedRelated = relatedCities
                    .mapNotNull { relatedName -> allCities.find { city -> city.name == relatedName } }
                val currentCity = allCities.find { city -> city.name == excludeCurrent }
                others + (sortedRelated + listOfNotNull(currentCity))
            } else {
                allCities
            }
        } else {
            allCities
        }
        return filteredNeighbors
    }
}
