/*
 * Hosts the map view and turns changes in three activity-scoped view models into map actions:
 * placing from and to markers, drawing a route, panning between route legs, and collapsing bottom
 * sheets on scroll. onCreateView builds the views and registers one MapFragmentObserver per
 * LiveData, each with its own integer, and the map calls back into this fragment through the three
 * listener interfaces it implements. When an action needs a station found first, the intended
 * action is stored in stationActions under that station code, and then mapView.locateStation is
 * called. showRoute converts a Route into a JSON object of legs and cluster codes and passes it to
 * the map as a string. highlightRouteLeg then pans between legs by comparing legIndex with
 * prevLegIndex, both held in MainViewModel.
 */
package com.melvovio.isubway.map

import com.melvovio.analytics.AnalyticsManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.cards.CardHelper
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.perf.metrics.Trace
import com.melvovio.isubway.R
import com.melvovio.isubway.svg.MelvovioMapView
import core.AppHolder
import app.mapview.MarkerIconFactory
import app.subscription.Logger
import app.map.LabelMode
import app.map.MapActionListener
import app.map.MapInteractionListener
import app.map.MapLoadCallback
import app.jobs.StationGraph
import org.json.JSONArray
import org.json.JSONObject
import app.perf.Performance
import app.route.RouteStepsViewModel
import app.routing.MainViewModel
import app.routing.MainViewModel.LocateStatus
import app.routing.MainViewModel.LocationState
import app.routing.RouteSelection
import app.routing.RoutingViewModel
import app.util.ScreenUtils
import app.search.Route
import app.executors.DivUtils
import java.util.HashMap

/**
 * The fragment implements all three map callback interfaces itself, so setActionListener,
 * setInteractionListener and loadMap in onCreateView are all given this fragment.
 */
class MapFragment : Fragment(),
    MapActionListener, MapInteractionListener, MapLoadCallback {

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Assigned in onCreateView; like the other lateinit fields here, it throws if read before that
     * method has run.
     */
    lateinit var mapView: MelvovioMapView
    /**
     * All three view models come from the activity's ViewModelProvider, so they are shared with
     * any other fragment of the same activity and outlive this fragment's view.
     */
    lateinit var mapViewModel: MainViewModel
    lateinit var clusterViewModel: RoutingViewModel
    lateinit var routeDataModel: RouteStepsViewModel

    lateinit var fab: FloatingActionButton
    /**
     * These view references are filled in onCreateView, and most are dereferenced with !! right
     * after lookup, so a layout without the matching id fails there.
     */
    @JvmField var infoCard: MaterialCardView? = null
    @JvmField var routeCard: MaterialCardView? = null
    @JvmField var titleText: TextView? = null
    var iconImage: ImageView? = null

    /**
     * Created and started in onCreateView only when Performance.active() is non-null; otherwise it
     * stays null.
     */
    @JvmField var loadTrace: com.google.firebase.perf.metrics.Trace? = null
    @JvmField var baseScale: Float = 0f
    @JvmField var defaultZoom: Float = 0f
    /**
     * Set to true in onCreateView when a saved-state bundle is present, meaning the view is being
     * recreated rather than built for the first time.
     */
    @JvmField var reloading = false
    /** The pin drawn over the map centre; its height follows the sheet's peek height. */
    @JvmField var pinImage: ImageView? = null
    

    /**
     * Zero means no user scale. A stepthrough scroll sets it from the current zoom, and the
     * backward pan in highlightRouteLeg then uses it in place of the metadata scale; the
     * pan-straight branch resets it to 0 once both leg indices are 0.
     */
    @JvmField var panScaleOverride: Float = 0f


    val markerCache = HashMap<Any?, Any?>()

    /** Performance traces the map page started, by name, until it stops them. */
    @JvmField
    val traces = HashMap<String, Trace>()

    /**
     * Maps a station code to the action wanted once the map locates that station. Each entry is
     * written just before mapView.locateStation, and a second write for the same code replaces the
     * first. A HashMap accepts one null key, so a null code is stored rather than rejected.
     */
    @JvmField val stationActions = HashMap<String?, StationMark>()

    /**
     * Registered in a property initializer, because registerForActivityResult must be called
     * during fragment initialization, not later in the lifecycle; the permission results go to
     * PermissionResultCallback.
     */
    @JvmField val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            PermissionResultCallback(this)
        )

    /**
     * Tags stored in stationActions. FROM and TO mark selected ends whose marker is not yet
     * loaded. PAN marks a plain move of the view, and MAP_OPEN marks the opening centre.
     * FROM_MARKER_ONLY and TO_MARKER_ONLY mark route endpoints that differ from the selected
     * stations.
     */
    enum class StationMark {
        NONE, FROM, TO, PAN, FROM_MARKER_ONLY, TO_MARKER_ONLY, MAP_OPEN
    }


    /**
     * Builds the view, attaches listeners and observers, and starts the map load, in that order,
     * so that everything is wired before loading begins.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflates with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        val view = inflater.inflate(R.layout.fragment_map , container, false)

        AnalyticsManager.getInstance().logEvent("map_screen_opened")

        Logger.info("N", "onCreateView")
        if (Performance.active() != null) {
            Performance.active()
            loadTrace = Trace.create("map_load_trace")
            loadTrace!!.start()
        }

        // requireActivity() is the ViewModel scope, so these view models are the same instances on
        // every view recreation.
        mapViewModel = ViewModelProvider(
            requireActivity()
        )[MainViewModel::class.java]
        clusterViewModel = ViewModelProvider(
            requireActivity()
        )[RoutingViewModel::class.java]

        routeDataModel = ViewModelProvider(
            requireActivity()
        )[RouteStepsViewModel::class.java]

        iconImage = view.findViewById(R.id.map_agency_icon)
        pinImage = view.findViewById(R.id.map_pin)

        // The !! makes a missing map_view fail at once instead of at the first later use of the
        // lateinit field.
        mapView = view.findViewById<MelvovioMapView>(R.id.map_view)!!

        // The cache is cleared only on a fresh creation; a recreation from saved state keeps it.
        if (savedInstanceState == null) {
            mapView.clearCache(true)
        }

        // The user agent is set before loadMap is called further down, so the first load already
        // uses it.
        val userAgent = ScreenUtils.getUserAgent(requireActivity())

        mapView.settings.userAgentString = userAgent

        // Both listeners are registered before loadMap, so callbacks raised during loading reach
        // this fragment.
        mapView.setActionListener(this)
        mapView.setInteractionListener(this)

        mapView.setOnTouchListener(
            MapTouchListener(
                this
            )
        )

        fab = view.findViewById<FloatingActionButton>(R.id.fab_location)!!

        // The same MapClickListener class serves three views, told apart by the second argument: 0
        // for this button, 1 for the info card and 2 for the route card.
        fab.setOnClickListener(
            MapClickListener(
                this,
                0
            )
        )

        titleText = view.findViewById(R.id.map_title)
        // The title starts hidden.
        titleText!!.visibility = View.GONE

        infoCard = view.findViewById(R.id.bottom_sheet_map)

        infoCard!!.setOnClickListener(
            MapClickListener(
                this,
                1
            )
        )

        // In right-to-left layouts the next and previous arrows are mirrored with scaleX -1. Both
        // branches set scaleX explicitly, so the arrows always match the current direction.
        if (ScreenUtils.isRtl()) {
            view.findViewById<View>(R.id.info_next)!!
                .scaleX = -1F
            view.findViewById<View>(R.id.info_prev)!!
                .scaleX = -1F
        } else {
            view.findViewById<View>(R.id.info_next)!!
                .scaleX = 1F
            view.findViewById<View>(R.id.info_prev)!!
                .scaleX = 1F
        }

        routeCard = view.findViewById(R.id.bottom_sheet_route)
        // The route card starts hidden.
        routeCard!!.visibility = View.GONE
        routeCard!!.setOnClickListener(
            MapClickListener(
                this,
                2
            )
        )

        // Each observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // and is not stacked again on recreation. The integer, 0 to 16 with each used once,
        // selects the reaction inside MapFragmentObserver.
        mapViewModel.stationTitle.observe(viewLifecycleOwner, MapFragmentObserver(this, 2))
        mapViewModel.stationSheetState().observe(viewLifecycleOwner, MapFragmentObserver(this, 3))
        mapViewModel.sheetStateLiveData().observe(viewLifecycleOwner, MapFragmentObserver(this, 4))
        mapViewModel.activeFragment().observe(viewLifecycleOwner, MapFragmentObserver(this, 5))
        mapViewModel.layoutChanges().observe(viewLifecycleOwner, MapFragmentObserver(this, 6))

        // stepCount is created with value 0 if no other code has made it yet, so the !! on the
        // next line cannot fail.
        if (mapViewModel.stepCount == null) {
            mapViewModel.stepCount = MutableLiveData(0)
        }
        mapViewModel.stepCount!!.observe(viewLifecycleOwner, MapFragmentObserver(this, 8))
        mapViewModel.mapState().observe(viewLifecycleOwner, MapFragmentObserver(this, 7))
        clusterViewModel.getSelection().observe(viewLifecycleOwner, MapFragmentObserver(this, 9))
        mapViewModel.selectedStation().observe(viewLifecycleOwner, MapFragmentObserver(this, 10))
        mapViewModel.stationToLocate.observe(viewLifecycleOwner, MapFragmentObserver(this, 11))
        clusterViewModel.getRouteResult().observe(viewLifecycleOwner, MapFragmentObserver(this, 12))

        // The routing direction is reset to TO on every view creation, including recreation from
        // saved state.
        clusterViewModel.getTargetState().value = RoutingViewModel.Direction.TO

        mapViewModel.routeJson.observe(viewLifecycleOwner, MapFragmentObserver(this, 13))
        mapViewModel.mapDebug.observe(viewLifecycleOwner, MapFragmentObserver(this, 14))
        mapViewModel.peekHeightLiveData().observe(viewLifecycleOwner, MapFragmentObserver(this, 15))
        mapViewModel.mapFocus().observe(viewLifecycleOwner, MapFragmentObserver(this, 16))
        mapViewModel.searchState().observe(viewLifecycleOwner, MapFragmentObserver(this, 0))

        // The map load starts only after every observer above is registered.
        mapView.loadMap(this)

        // mapReady is created as false when absent. It is observed after loadMap, and because
        // LiveData gives a newly active observer the latest value, a ready state set in the
        // meantime is still delivered.
        if (mapViewModel.mapReady == null) {
            mapViewModel.mapReady = MutableLiveData(false)
        }
        mapViewModel.mapReady!!.observe(viewLifecycleOwner, MapFragmentObserver(this, 1))

        if (savedInstanceState == null) {
            Logger.info("N", "savedInstanceState null, is a new load")
        } else {
            Logger.info("N", "savedInstanceState, not null, is a reload of existing app")
            reloading = true
        }


        return view
    }

    @JvmField var mapScale = 0f

    /**
     * Called when the fragment is shown or hidden through a fragment transaction. On becoming
     * visible, it refreshes the cards and redraws the route state; any exception is printed
     * instead of being thrown.
     */
    override fun onHiddenChanged(hidden: Boolean) {

        super.onHiddenChanged(hidden)

        Logger.info("N", "svg map onHiddenChanged $hidden")
        Logger.debug("N", "svg map onHiddenChanged $hidden")

        if (!hidden) {
            try {
                refreshCards()
                // update the card content when the user goes back to this screen
                CardHelper.updateMapCards(
                    resources,
                    mapViewModel,
                    fab,
                    infoCard,
                    false
                )
                CardHelper.updateRouteCard(
                    resources,
                    mapViewModel,
                    clusterViewModel,
                    routeCard,
                    infoCard
                )
                // The route is redrawn only when route data and a selection exist. If routeJson
                // holds at least one key, the current leg is highlighted again; otherwise the
                // whole route is drawn from the last route result.
                if (clusterViewModel.getRouteData() != null && clusterViewModel.getSelection() != null) {

                    if (mapViewModel.routeJson.value != null && mapViewModel.routeJson.value!!.length() > 0) {
                        highlightRouteLeg(mapViewModel.routeJson.value!!)
                    } else {
                        showRoute((clusterViewModel.getRouteResult().value as Route?))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onPause() {
        super.onPause()
        Logger.info("N", "onPause")
    }

    /**
     * The cards are brought up to date again each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        Logger.info("N", "onResume")

        CardHelper.updateMapCards(resources, mapViewModel, fab, infoCard, false)
        CardHelper.updateRouteCard(resources, mapViewModel, clusterViewModel, routeCard, infoCard)
    }

    /**
     * Needs a current route result, and returns when there is none. A legData with an action key
     * is a command, of which only "back" (any case) is handled: it sets both leg indices to 0 and
     * stops animations. Without an action key, legIndex is compared with prevLegIndex: one more
     * means a forward pan, one less a backward pan, and anything else a direct jump to a station.
     * For example, prev 2 and index 3 gives forward, prev 3 and index 2 gives backward, and prev 0
     * and index 4 gives a jump.
     */
    fun highlightRouteLeg(legData: JSONObject) {

        if ((clusterViewModel.getRouteResult().value as Route?) == null) {
            Logger.info("N", "svg highlightRouteLeg no route")
            return
        }

        if (legData.has("action")) {

            Logger.info("N", "svg highlightRouteLeg action received")
            if ("back".equals(
                    legData.optString("action"),
                    ignoreCase = true
                )
            ) {
                Logger.info("N", "svg highlightRouteLeg action back received")
                mapViewModel.legIndex.value = 0
                mapViewModel.prevLegIndex.value = 0
                mapView.stopAnyAnimations()
            }
        } else {
            Logger.info(
                "N", "highlightRouteLeg index [" + mapViewModel.legIndex.value +
                        "] prev[" + mapViewModel.prevLegIndex.value +
                        "] total [" + mapViewModel.stepCount?.value + "]"
            )

            // Both LiveData values are dereferenced with !!, so they must be set before a leg is
            // highlighted; showRoute sets both to 0.
            if (mapViewModel.legIndex.value!! == mapViewModel.prevLegIndex.value!! + 1) {

                Logger.info(
                    "N", "highlightRouteLeg forward " +
                            "leg [" + routeDataModel.legsJson.optJSONObject(mapViewModel.prevLegIndex.value!!) + "]"
                )

                // we are stepping forwards in the trip as the previous leg has been completed
                val goalPath = mutableListOf<JSONObject?>()
                // The forward path uses the leg at prevLegIndex, the leg just completed.
                // optJSONObject returns null for an index out of range, which leaves goalPath
                // empty.
                val step =
                    routeDataModel.legsJson.optJSONObject(mapViewModel.prevLegIndex.value!!)
                if (step != null) {
                    val start = step.optJSONObject("start")
                    goalPath.add(start)
                    // all_stops is preferred and intermediate_stops_plus is used only without it.
                    // Every entry is added in order, so the path runs start, then each stop, then
                    // end.
                    val stopsArray = step.optJSONArray("all_stops")
                    if (stopsArray != null) {
                        for (i in 0 until stopsArray.length()) {
                            val route = stopsArray.optJSONObject(i)
                            goalPath.add(route)
                        }
                    } else {
                        // use the basic plus
                        val stopsArrayPlus =
                            step.optJSONArray("intermediate_stops_plus")
                        if (stopsArrayPlus != null) {
                            for (i in 0 until stopsArrayPlus.length()) {
                                val route =
                                    stopsArrayPlus.optJSONObject(i)
                                goalPath.add(route)
                            }
                        }
                    }
                    val end = step.optJSONObject("end")
                    goalPath.add(end)
                }

                Logger.info(
                    "N",
                    "highlightRouteLeg forward " + "pan from [" + mapViewModel.prevLegIndex.value +
                            "] to [" + mapViewModel.legIndex.value + "] along [" + goalPath + "]"
                )

                Logger.info(
                    "N",
                    "highlightRouteLeg forward " + "pan from [" + mapViewModel.prevLegIndex.value +
                            "] to [" + mapViewModel.legIndex.value + "] along [" + goalPath + "]"
                )
                // The forward pan always uses a fixed scale of 20, without panScaleOverride or the
                // metadata.
                mapView.panAlongClusters(goalPath, 20f)
            } else if (mapViewModel.legIndex.value!! == mapViewModel.prevLegIndex.value!! - 1) {

                Logger.info(
                    "N", "highlightRouteLeg backward leg [" + routeDataModel.legsJson.optJSONObject(
                        mapViewModel.prevLegIndex.value!!
                    ) + "]"
                )

                // we are stepping backwards
                val goalPath = mutableListOf<JSONObject?>()
                // The backward path uses the leg at legIndex, the leg being returned to, and runs
                // from its end back to its start.
                val step =
                    routeDataModel.legsJson.optJSONObject(mapViewModel.legIndex.value!!)
                if (step != null) {
                    val end = step.optJSONObject("end")
                    goalPath.add(end)
                    val stopsArray = step.optJSONArray("all_stops")
                    if (stopsArray != null) {
                        // Runs from the last index down to 1, so index 0 is not added; with 4
                        // stops, indices 3, 2 and 1 are added.
                        for (i in stopsArray.length() - 1 downTo 1) {
                            val route = stopsArray.optJSONObject(i)
                            goalPath.add(route)
                        }
                    } else {
                        // use the basic plus
                        val stopsArrayPlus =
                            step.optJSONArray("intermediate_stops_plus")
                        if (stopsArrayPlus != null) {
                            for (i in stopsArrayPlus.length() - 1 downTo 1) {
                                val route =
                                    stopsArrayPlus.optJSONObject(i)
                                goalPath.add(route)
                            }
                        }
                    }
                    val start = step.optJSONObject("start")
                    goalPath.add(start)
                }

                Logger.info(
                    "N",
                    "highlightRouteLeg backward " + "pan from [" + mapViewModel.prevLegIndex.value +
                            "] to [" + mapViewModel.legIndex.value + "] along [" + goalPath + "]"
                )

                // we have something to pan over
                var pan = panScaleOverride
                if (pan == 0f) {
                    (clusterViewModel.routeData.value as StationGraph)
                        .iconSet.metadata.let {
                            pan = if (it.has("pan_path_scale_android")) {
                                it.optDouble("pan_path_scale_android", 20.0)
                                    .toFloat() * resources.displayMetrics.density
                            } else
                                it.optDouble("pan_path_scale", 20.00)
                                    .toFloat() * resources.displayMetrics.density
                        }
                }
                mapView.panAlongClusters(goalPath, pan)
            } else {

                Logger.info(
                    "N",
                    "highlightRouteLeg same pan straight to [" + mapViewModel.legIndex.value + "]"
                )

                // not a single step, so just pan straight to the station
                var stationName = legData.optString("stationAtStart")
                if (stationName.isEmpty()) {
                    stationName = legData.optString("stationAtEnd")
                }

                // Both indices are 0 only at the start of a route or after a back action, and that
                // is when the user's pan scale is dropped.
                if (mapViewModel.legIndex.value == 0 && mapViewModel.prevLegIndex.value == 0) {
                    Logger.info("N", "highlightRouteLeg reset user defined pan scale")
                    panScaleOverride = 0.0f
                }

                // The PAN tag is stored before locateStation, so it is already in place when the
                // map reports the station.
                stationActions[stationName] = StationMark.PAN
                mapView.locateStation(stationName)

                Logger.info(
                    "N",
                    "highlightRouteLeg same pan straight to [" + mapViewModel.legIndex.value + "]"
                )
                Logger.info(
                    "N",
                    "highlightRouteLeg same pan start [" + legData.optString("stationAtStart") +
                            "] end [" + legData.optString("stationAtEnd") + "]"
                )
            }
        }
    }

    /**
     * Rebuilds map state from the current RouteSelection. With both ends set, mapState becomes 2.
     * With neither, the overlays are cleared, the direction is reset to TO and mapState becomes 0.
     * With one end, mapState becomes 1 and the view may pan to it. Afterwards each end's marker is
     * added, deferred or removed.
     */
    fun onFromOrToChanged() {

        Logger.debug("N", "onFromOrTwoChanged")
        // locationState is reset at the start of every selection change.
        mapViewModel.locationState.value = LocationState.UNDEFINED

        mapView.clearInterchangeMarkers()
        val routeSelected = clusterViewModel.getSelection().value
        if (routeSelected == null) {
            Logger.error("N", "onFromOrTwoChanged null cluster state")
            return
        }
        // Returns early, without touching markers, when no selection exists.
        if ((routeSelected.from != null) && (routeSelected.to != null)) {
            Logger.debug("N", "onFromOrTwoChanged generate route")
            mapViewModel.mapState().value = 2

        } else if ((routeSelected.from == null) && (routeSelected.to == null)) {
            Logger.debug("N", "onFromOrTwoChanged clear all")
            mapView.clearAllOverlays()

            // both ends were cleared, so just clear the map
            clusterViewModel.getTargetState().value = RoutingViewModel.Direction.TO
            mapViewModel.mapState().value = 0

        } else {
            Logger.debug("N", "onFromOrTwoChanged show station")
            // The overlays are cleared only when the map was showing something other than state 0.
            if (mapViewModel.mapState().value != null && mapViewModel.mapState().value != 0) {
                // currently showing other map info, so clear it
                Logger.info("N", "onFromOrTwoChanged show station clearAllOverlays")
                mapView.clearAllOverlays()
            }
            // The station to show is the from label, falling back to the to label.
            var stationCode: String? = routeSelected.fromLabel()
            if (stationCode == null) {
                stationCode = routeSelected!!.toLabel()
            }
            // The routing direction points at the missing end: if from is set, the next pick is
            // TO; otherwise it is FROM.
            if (routeSelected.from != null) {
                Logger.info("N", "onFromOrTwoChanged show station addFromMarkerToCluster")
                clusterViewModel.getTargetState().value = RoutingViewModel.Direction.TO
            } else {
                Logger.info("N", "onFromOrTwoChanged show station addToMarkerToCluster")
                clusterViewModel.getTargetState().value = RoutingViewModel.Direction.FROM
            }
            // The view pans to the station only if the locate status is FOUND, or the zoom is
            // below 8 and the last action was not ACTION_CLEAR, or the navigation drawer is open.
            // For example, zoom 6.5 with state UNDEFINED pans, while zoom 12 with the drawer
            // closed and status not FOUND does not.
            if ((mapViewModel.locateStatus.value == LocateStatus.FOUND) ||
                ((mapView.getMapZoomLevel() < 8.0f) && (mapViewModel.locationState.value != LocationState.ACTION_CLEAR)) ||
                AppHolder.Instance.navigator.drawerLayout.isDrawerOpen(AppHolder.Instance.navigator.drawerGravity)
            ) {
                Logger.info(
                    "N", "last action = " + mapViewModel.locationState
                        .value
                )
                Logger.info("N", "onFromOrTwoChanged show station locateStation")
                Logger.debug("N", "onFromOrTwoChanged show station locateStation")
                stationActions[stationCode] = StationMark.PAN
                mapView.locateStation(stationCode)
            }
            mapViewModel.mapState().value = 1
        }

        // now go through and mark stations if selected
        val routeTrace: Route? = (clusterViewModel.getRouteResult().value as Route?)
        // A null from end removes the marker. An end without a loaded marker is tagged FROM and
        // located, so it is placed later. With both ends set, the marker shows no text and uses
        // the depart icon; with only a from end, it uses a plain red circle.
        if (routeSelected.from == null) {
            Logger.info("N", "onFromOrTwoChanged from null, remove")
            mapView.addFromMarker(null)
        } else {
            Logger.info("N", "onFromOrTwoChanged from set, add [" + routeSelected.from!!.code + "]")
            if (routeSelected.from!!.marker == null) {
                // this station has not been loaded, so just
                // send it to the map task list until we have these
                // items loaded
                stationActions[routeSelected.from!!.code] = StationMark.FROM
                mapView.locateStation(routeSelected.from!!.code)
            } else if (routeSelected.from!!.code != null && routeSelected.to != null) {
                routeSelected.from!!.marker!!.mode = LabelMode.NO_TEXT
                mapView.addFromMarker(
                    routeSelected.from!!.marker,
                    MarkerIconFactory.create(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.red_circle_16_depart,
                            null
                        )
                    )
                )
            } else {
                mapView.addFromMarker(
                    routeSelected.from!!.marker,
                    MarkerIconFactory.create(
                        ResourcesCompat.getDrawable(resources, R.drawable.red_circle_16, null)
                    )
                )
            }
        }
        // The destination mirrors the from logic, using the arrive icon when both ends are set and
        // a green circle when only the destination is chosen.
        if (routeSelected!!.to == null) {
            Logger.info("N", "onFromOrTwoChanged to null, remove")
            mapView.addToMarker(null)
        } else {
            Logger.info("N", "onFromOrTwoChanged to set, add [" + routeSelected!!.to!!.code + "]")
            if (routeSelected!!.to!!.marker == null) {
                // this station has not been loaded, so just
                // send it to the map task list until we have these
                // items loaded
                stationActions[routeSelected!!.to!!.code] = StationMark.TO
                mapView.locateStation(routeSelected!!.to!!.code)
            } else if (routeSelected!!.to!!.code != null && routeSelected!!.from != null) {
                routeSelected!!.to!!.marker!!.mode = LabelMode.NO_TEXT
                mapView.addToMarker(
                    routeSelected!!.to!!.marker,
                    MarkerIconFactory.create(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.red_circle_arrive_16,
                            null
                        )
                    )
                )
            } else {
                mapView.addToMarker(
                    routeSelected!!.to!!.marker,
                    MarkerIconFactory.create(
                        ResourcesCompat.getDrawable(resources, R.drawable.green_circle_16, null)
                    )
                )
            }
        }
    }

    /**
     * Centres the map for a new session. It reads city_geo_lat and city_geo_long from the route
     * graph metadata, each defaulting to 0.0. When both are exactly 0, the map is simply centred.
     * Otherwise the station nearest that point is tagged MAP_OPEN and located. If no station is
     * found, the view is not moved.
     */
    fun showMapOpeningPoint() {

        Logger.info("N", "showMapOpeningPoint")

        // poss centre on the current city
        val entry = clusterViewModel.routeData.value as StationGraph
        val cluster = LatLng(
            entry
                .iconSet.metadata
                .optDouble("city_geo_lat", 0.0),
            entry
                .iconSet.metadata
                .optDouble("city_geo_long", 0.0)
        )
        if ((cluster.latitude == 0.0) && (cluster.longitude == 0.0)) {
            Logger.info("N", "showMapOpeningPoint centre on screen")
            mapView.centreMap()
        } else {
            val station = entry.nearestStation(
                cluster.latitude,
                cluster.longitude,
                true
            )
            if (station != null) {
                stationActions[station.code] = StationMark.MAP_OPEN
                Logger.info(
                    "N",
                    "showMapOpeningPoint centre on cluster [" + cluster.latitude + "][" + cluster.longitude + "]"
                )
                Logger.info("N", "showMapOpeningPoint centre on cluster [" + station.name + "]")
                mapView.locateStation(station.code)
            } else {
                Logger.info(
                    "N",
                    "showMapOpeningPoint could not centre on cluster near [" + cluster.latitude + "][" + cluster.longitude + "]"
                )
            }
        }
    }

    /**
     * Draws a route on the map. Its legs are turned into JSON of the form legs, each holding a
     * service and a clusters array of station codes. The trace started here is stopped on every
     * return path.
     */
    fun showRoute(resp: Route?) {

        val trace = Performance.startTrace("showRoute")

        Logger.info("N", "showRoute")
        // A null or invalid route is ignored.
        if ((resp == null) || !resp.isValid) {
            Logger.info("N", "showRoute null")
            trace.stop()
            return
        }

        var mapJson : JSONObject? = null

        Logger.debug("N", "showRoute")
        // The route card is updated before any map drawing.
        CardHelper.updateRouteCard(resources, mapViewModel, clusterViewModel, routeCard, infoCard)

        // The cast allows null here, but the WALK check and the stop filter below use entry!!. A
        // missing graph therefore throws there, and the catch below leaves mapJson null.
        val entry = clusterViewModel.routeData.value as StationGraph?
        try {
            // build the map json for the route
            Logger.info("k", "getMapJson")
            val legs = JSONArray()
            val legList = resp.getLegs()
            Logger.info("k", "getMapJson legList [$legList]")
            for (i in 0 until legList.length()) {
                val leg = resp.getLeg(i)
                Logger.info("k", "getMapJson leg [" + i + "] [" + leg.getKey() + "]")

                // A WALK leg, matched in any case, is kept only when both ends are known stations,
                // the start code differs from the end id, and the start is in network with the
                // end. Skipped legs add no entry, so positions in the JSON can differ from leg
                // positions in the Route.
                if ("WALK".equals(leg.getServiceId(), ignoreCase = true)) {
                    val from = entry!!.findStation(leg.getFromId())
                    val to = entry!!.findStation(leg.getToId())
                    if ((from == null) || (to == null)) {
                        Logger.info("k", "getMapJson skip this leg as invalid cluster")
                        continue
                    } else if (from.code == leg.getToId()) {
                        Logger.info("k", "getMapJson skip this leg as it is a POI walk")
                        continue
                    } else if (!from.isInNetwork(
                            leg.getToId(),
                            entry
                        )
                    ) {
                        Logger.info(
                            "k",
                            "getMapJson skip this leg as it is a walk that isn't in our network"
                        )
                        continue
                    }
                }

                // The start and end ids are always added, while intermediate stops are kept only
                // if findStation knows them. For example, start A, stops B (known) and X
                // (unknown), and end C give clusters [A, B, C].
                val start = leg.getFromId()
                val stops = mutableListOf<String>()
                Logger.info("k", "getMapJson leg [" + i + "] start[" + start + "]")
                stops.add(start)
                val jLeg: JSONObject = leg.json
                var stopList: JSONArray?

                if (jLeg.has("intermediate_stops_plus")) {
                    stopList = jLeg.optJSONArray("intermediate_stops_plus")
                } else {
                    stopList = jLeg.optJSONArray("intermediate_stops")
                }
                if (stopList != null) {
                    for (j in 0 until stopList.length()) {
                        val stopCode = stopList.getJSONObject(j)
                            .getString("code")
                        if (entry!!.findStation(
                                stopCode
                            ) != null
                        ) {
                            stops.add(stopCode)
                        }
                    }
                }
                val end = leg.getToId()
                Logger.info("k", "getMapJson leg [$i] end[$end]")
                stops.add(end)
                val legEntry = JSONObject()
                // The service is the matched service's name when non-empty; otherwise it is the
                // raw service id.
                if (entry != null) {
                    val mode = entry
                        .findService(leg.getServiceId())
                    if (mode.name != null && mode.name.isNotEmpty()) {
                        Logger.info(
                            "k",
                            "getMapJson leg [" + i + "] base service[" + mode.name + "]"
                        )
                        legEntry.put("service", mode.name)
                    } else {
                        legEntry.put("service", leg.getServiceId())
                    }
                } else {
                    legEntry.put("service", leg.getServiceId())
                }

                val stopArray = JSONArray()
                for (stop in stops) {
                    val stopEntry = JSONObject()
                    stopArray.put(stop)
                }
                Logger.info("k", "getMapJson leg [$i] clusters[$stopArray]")
                legEntry.put("clusters", stopArray)
                legs.put(legEntry)
            }
            val response = JSONObject()
            response.put("legs", legs)

            Log.d("k", "getMapJson result [$response]")
            mapJson = response
        } catch (e: Exception) {
            Logger.error("k", "Error calculating route data for map")
            e.printStackTrace()
        }

        // Compares the route's first cluster with the selected from code and its last cluster with
        // the selected to code. Each one that differs is tagged FROM_MARKER_ONLY or TO_MARKER_ONLY
        // and located. A null mapJson or selection end throws here, is caught and printed, and
        // processing continues.
        try {
            // make sure the route starts and ends on the selected stations
            val routeSelection: RouteSelection? = clusterViewModel.getSelection().value

            val legs = mapJson!!.optJSONArray("legs")
            if (legs.length() > 0) {
                // we have some data to progress with
                val firstLeg = legs.optJSONObject(0)
                var stationCode = firstLeg.optJSONArray("clusters").getString(0)
                if (stationCode != routeSelection!!.from!!.code) {
                    // make sure our first item is on the cluster
                    Logger.info("N", "showRoute fix the start point")
                    stationActions[firstLeg.optJSONArray(
                        "clusters"
                    ).getString(0)] =
                        StationMark.FROM_MARKER_ONLY
                    mapView.locateStation(
                        firstLeg.optJSONArray(
                            "clusters"
                        ).getString(0)
                    )
                }
                val lastLeg = legs.optJSONObject(legs.length() - 1)
                val finalIndex =
                    lastLeg.optJSONArray("clusters").length() - 1
                stationCode =
                    lastLeg.optJSONArray("clusters").getString(finalIndex)
                if (stationCode != routeSelection.to!!.code) {
                    // make sure our last item is on the cluster
                    Logger.info("N", "showRoute fix the end point")
                    stationActions[lastLeg.optJSONArray(
                        "clusters"
                    ).getString(finalIndex)] =
                        StationMark.TO_MARKER_ONLY
                    mapView.locateStation(
                        lastLeg.optJSONArray(
                            "clusters"
                        ).getString(finalIndex)
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // When the first leg starts where the last leg ends, with both ids non-empty, the overlays
        // are cleared and nothing is drawn. This check uses the Route's legs, not the filtered
        // JSON.
        if (mapJson != null) {
            try {
                if (resp.getLeg(0).getFromId().isNotEmpty() &&
                    resp.getLeg(resp.legCount() - 1).getToId().isNotEmpty() &&
                    resp.getLeg(0).getFromId() == resp.getLeg(resp.legCount() - 1).getToId()
                ) {
                    Logger.info("N", "showRoute start and end station same, no route")
                    mapView.clearAllOverlays()
                    trace.stop()
                    return
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Both leg indices are set back to 0 before drawing, so stepping through the route
            // starts at the first leg. The previous index is set first.
            mapViewModel.prevLegIndex.value = 0
            mapViewModel.legIndex.value = 0
            Logger.info("N", "mapped json = $mapJson")
            // If every leg was filtered out, for example only walks outside the network, the
            // overlays are cleared rather than an empty route drawn.
            if (mapJson!!.has("legs") && mapJson!!.optJSONArray("legs")
                    .length() == 0
            ) {

                Logger.info(
                    "N",
                    "showRoute no legs available to show, make sure we clear the overlay"
                )

                mapView.clearAllOverlays()

                trace.stop()
                return
            }

            // The map receives the route as serialized JSON text, not as the object.
            mapView.showRoute(mapJson.toString())
        } else {
            Logger.error("N", "showRoute Route data is null, cannot show on map")
        }

        trace.stop()
    }


    /**
     * Hides the cards through CardHelper; called before the cards are rebuilt in onHiddenChanged.
     */
    fun refreshCards() {
        CardHelper.hideCards(resources, mapViewModel, fab, infoCard)
    }

    /**
     * Handles a scroll over the map and marks it as ACTION_SCROLL. The reaction depends on the
     * activeFragment string: "station" collapses the station sheet when it is half or fully
     * expanded; "route" collapses the route sheet only when half expanded; "stepthrough" records
     * the current zoom as the user's pan scale.
     */
    override fun scrollCardsToMinimise() {

        mapViewModel.locationState.value = LocationState.ACTION_SCROLL

        // The station sheet state is read with !!, so it must have a value whenever the active
        // fragment is "station".
        if (((mapViewModel.activeFragment().value == "station")) &&
            ((mapViewModel.stationSheetState().value!! == BottomSheetBehavior.STATE_HALF_EXPANDED) ||
                    (mapViewModel.stationSheetState().value!! == BottomSheetBehavior.STATE_EXPANDED))
        ) {
            // scroll action on the station card to minimise it
            Logger.info("N", "scroll to minimise station card")
            val behaviour: BottomSheetBehavior<*> =
                AppHolder.Instance.navigator.stationSheet
            // A hidden sheet is left hidden; only a visible one is collapsed.
            if (behaviour.state != BottomSheetBehavior.STATE_HIDDEN) {
                behaviour.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        } else if (((mapViewModel.activeFragment().value == "route")) &&
            (mapViewModel.sheetStateLiveData().value!! == BottomSheetBehavior.STATE_HALF_EXPANDED)

        ) {
            // scroll action on the route card to minimise it
            Logger.info("N", "scroll to minimise route card")
            val behaviour: BottomSheetBehavior<*> =
                AppHolder.Instance.navigator.routeSheet
            if (behaviour.state != BottomSheetBehavior.STATE_HIDDEN) {
                behaviour.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        } else if ((mapViewModel.activeFragment().value == "stepthrough")) {

            Logger.info(
                "N",
                "scroll to change user defined pan scale to [" + mapView.getMapZoomLevel() + "]"
            )
            // The zoom becomes panScaleOverride, raised to density plus 0.5 when it is at or below
            // the density. With density 3, zoom 2.4 becomes 3.5 and zoom 5 stays 5.
            panScaleOverride = mapView.getMapZoomLevel()
            if (panScaleOverride <= resources.displayMetrics.density) {
                panScaleOverride = resources.displayMetrics.density + 0.5f
                Logger.info("N", "adjust pan scale to [" + panScaleOverride + "]")
            }
        }
    }

    /**
     * Clears one end of the selection, the destination when dest is true and the origin otherwise.
     * It first resets the navigator and posts a back action to routeJson. While stepping through a
     * route, it does nothing.
     */
    fun onStationCleared(dest: Boolean) {

        Logger.info("N", "onStationCleared dest[$dest]")
        Logger.debug("N", "onStationCleared dest[$dest]")

        if (!(mapViewModel.activeFragment().value == "stepthrough")) {
            AppHolder.Instance.navigator.reset()
            mapViewModel.routeJson.value = DivUtils.createBackAction()
            clusterViewModel.clearPoint(
                mapViewModel,
                if (dest) RoutingViewModel.Direction.TO else RoutingViewModel.Direction.FROM
            )
        }

    }
}
