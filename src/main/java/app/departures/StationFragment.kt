/*
 * Shows the selected station in a bottom sheet: its name, a favourite marker, an optional
 * point-of-interest line and line badges grouped by mode. In cities where isDataAvailable is true,
 * it also shows a departures list with shimmer, offline and error states. refreshStationDisplay is
 * the main path: it waits for the shared route graph, picks the from or to endpoint of the routing
 * selection, resolves it to a station and rebuilds the header and badges. Measured heights are
 * pushed back to the activity-scoped MainViewModel through updateTopHeight, updateBottomHeight and
 * updateSheetHeight, which skip their writes while a height is still zero. onSlideOffset restyles
 * the header as the sheet moves, and updateFavouriteButton decides whether the badges or the
 * favourite button show.
 */
package app.departures

import actions.ActionClickListener
import app.analytics.EventLogger
import app.executors.DivUtils
import app.home.ShortcutFavouriteViewModel
import app.jobs.ServiceInfo
import app.jobs.StationGraph
import app.layout.LayoutListener
import app.subscription.Logger
import core.AppHolder
import app.map.AppConfig
import app.perf.Performance
import app.routing.MainViewModel
import app.routing.RoutingViewModel
import app.search.ClusterHeader
import app.search.ClusterRepository
import app.search.DepartureComparator
import app.search.Endpoint
import app.search.ModeGroup
import app.search.ServiceGroupComparator
import app.text.logJoined
import com.melvovio.isubway.R
import app.city.City
import app.util.ScreenUtils
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.firebase.perf.metrics.Trace
import com.melvovio.view.BottomSheetBehaviour
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap
import java.util.Timer

/**
 * Views are bound once in onCreateView and most methods assume those lateinit fields are set; the
 * methods that can run earlier guard with context or isInitialized checks.
 */
class StationFragment : Fragment() {

    /**
     * Activity-scoped and shared with other screens: it supplies the window height, sheet state
     * and active screen name, and it receives the expand offset and peek height computed here.
     */
    lateinit var stationViewModel: MainViewModel
    /**
     * Fragment-scoped; holds the current station, its optional direction and the departures
     * LiveData.
     */
    lateinit var fragmentViewModel: DepartureRequest
    /**
     * Activity-scoped; routeData holds the StationGraph and getSelection holds the chosen from and
     * to endpoints.
     */
    lateinit var routeViewModel: RoutingViewModel
    /**
     * Activity-scoped; containsFavourite is queried with station codes and with direction ids.
     */
    lateinit var favouritesViewModel : ShortcutFavouriteViewModel
    lateinit var headerSubtitle: TextView
    lateinit var topContainer: RelativeLayout
    lateinit var bottomSheetContainer: LinearLayout
    lateinit var headerContainer: RelativeLayout
    lateinit var poiContainer: LinearLayout
    lateinit var emptyView: View
    lateinit var stationNameView: TextView
    lateinit var poiView: TextView

    lateinit var linesContainer: LinearLayout
    lateinit var favouriteButton: Button
    lateinit var routeList : RecyclerView
    lateinit var routeAdapter: DepartureListAdapter
    lateinit var errorLayout: RelativeLayout
    lateinit var errorAction: TextView
    lateinit var loadingIcon: ImageView
    lateinit var eventLogger: EventLogger
    lateinit var retryLayout : RelativeLayout
    lateinit var refreshIcon : ImageView
    lateinit var loadingText : TextView
    lateinit var lineDrawer: ClusterGroupBuilder
    lateinit var shimmerLayout: ShimmerFrameLayout
    lateinit var errorContainer: RelativeLayout
    lateinit var errorIcon: ImageView
    lateinit var errorTitle: TextView
    lateinit var errorMessage: TextView
    @JvmField
    var maxStationLines = 5
    @JvmField
    val refreshTimer = Timer()
    // The departures refresh scheduled on refreshTimer; observeViewModels adds a new observer on
    // each refresh, so the task is kept here rather than on one observer.
    @JvmField
    var refreshTask: DeparturesTimerTask? = null
    /**
     * Every wait on routeData reuses this one instance, so refreshStationDisplay can remove it
     * before observing again and never registers it twice.
     */
    val refreshObserver = DeparturesObserver(this, 4)

    /**
     * Sizes topContainer to fit the name, the subtitle, the bottom container, a fixed dimension
     * and 12dp of padding, plus the POI row when a direction is set. It then reports that height
     * as a fraction of the window height. Example: a 300px header in a 1500px window gives an
     * expand offset of 0.2.
     */
    fun updateTopHeight() {
        // Returns when the fragment is detached, because the dimension lookups need resources.
        val cx = context ?: return

        val nameDesiredHeight = stationNameView.height
        val headerDesiredHeightPx =
            nameDesiredHeight + headerSubtitle.height + bottomSheetContainer.height +
            resources.getDimensionPixelSize(R.dimen.branchleaf_print_extra) +
            ScreenUtils.dpToPx(4f)
        var desiredHeightPx = (headerDesiredHeightPx + ScreenUtils.dpToPx(8f)).toInt()
        if (fragmentViewModel.direction != null) {
            desiredHeightPx += poiContainer.height
        }

        val totalWindowHeightPx = stationViewModel.layoutChanges().value as Int

        // A zero in any of these heights means layout has not run yet, so nothing is written and a
        // later call has to retry.
        if (totalWindowHeightPx > 0 && desiredHeightPx > 0 && stationNameView.height > 0) {
            val headerParams =
                topContainer.getLayoutParams() as RelativeLayout.LayoutParams
            headerParams.height = desiredHeightPx
            topContainer.setLayoutParams(headerParams)

            val percent = (desiredHeightPx.toFloat()) / (totalWindowHeightPx.toFloat())
            // The offset is published only while the sheet state is not 6.
            if (percent > 0 && (stationViewModel.stationSheetState().value as Int) != 6) {
                stationViewModel.stationExpandOffset().setValue(percent)
            }
        }
    }

    /**
     * Acts only when isDataAvailable is false. It sizes bottomSheetContainer to 24dp plus the
     * favourite button and the lines container. If the button has not been measured (height 0),
     * 48dp is used in its place. Example on a 2x screen with a 100px lines row and an unmeasured
     * button: 48 + 96 + 100 = 244px.
     */
    fun updateBottomHeight() {
        if (!isDataAvailable()) {
            var desiredHeightPx = ScreenUtils.dpToPx(24f).toInt()
            desiredHeightPx = if (favouriteButton.height == 0) {
                (ScreenUtils.dpToPx(48f) + desiredHeightPx).toInt()
            } else {
                desiredHeightPx + favouriteButton.height
            }

            desiredHeightPx += linesContainer.height

            if (desiredHeightPx > 0 && stationNameView.height > 0) {
                val headerParams = bottomSheetContainer.getLayoutParams() as
                    RelativeLayout.LayoutParams
                headerParams.height = desiredHeightPx
                bottomSheetContainer.setLayoutParams(headerParams)

                // The top container's height includes bottomSheetContainer's height, so it is
                // recomputed after this change.
                updateTopHeight()
            }
        }
    }

    /**
     * For offsets in 0..1, this scales the name from 80% at 0 to 100% at 1 (0.5 gives 0.9). It
     * pulls headerContainer up by the same share of the subtitle height and, in cities with
     * departures, fades and slides the subtitle. Offsets outside 0..1 skip the styling but still
     * run the visibility switch below.
     */
    fun onSlideOffset(slideOffset: Float) {
        if (fragmentViewModel.station == null) {
            // not ready...
            return
        }

        if (slideOffset >= 0 && slideOffset <= 1) {
            val scaleFactor = 0.8f + (0.2f * slideOffset)

            stationNameView.scaleX = scaleFactor
            stationNameView.scaleY = scaleFactor

            // Scaling pivots on the start edge so the name stays aligned: the left edge in LTR and
            // the right edge in RTL.
            stationNameView.pivotX = 0f
            if (ScreenUtils.isRtl()) {
                stationNameView.pivotX = stationNameView.width.toFloat()
            }

            val headerHeight = headerSubtitle.height
            val layoutParams = headerContainer.layoutParams as RelativeLayout.LayoutParams
            // The margin is derived from the subtitle height on each call; for example, a 60px
            // subtitle at offset 0.5 moves the header up 30px.
            layoutParams.setMargins(0, -(headerHeight * (slideOffset)).toInt(), 0, 0)

            if (DivUtils.isWesternCity()) {
                // Alpha reaches 0 at offset 0.7. The subtitle sits one header-offset dimension
                // above its place at 0 and slides back into place at 1.
                headerSubtitle.alpha = 0.7f - slideOffset
                headerSubtitle.translationY = -(1.0f - slideOffset) *
                    resources.getDimensionPixelSize(R.dimen.departures_sheet_header_offset)
                // At an offset of 0.8 or more the subtitle is taken out of view; below that it is
                // shown again, faded by the alpha above.
                if (slideOffset >= 0.8) {
                    headerSubtitle.visibility = View.GONE
                } else {
                    headerSubtitle.visibility = View.VISIBLE
                }
            }

        }

        // Skipped while the sheet state is 1. Otherwise 0.75 is the switch point: above it, badges
        // hide when departures exist and updateFavouriteButton(true) runs; below it, the collapsed
        // layout returns.
        if ((stationViewModel.stationSheetState().value as Int) != 1) {
            if (slideOffset >= 0.75) {
                if (isDataAvailable()) {
                    linesContainer.setVisibility(View.GONE)
                }
                updateFavouriteButton(true)
            } else {
                // Delhi never shows the badges row.
                if (AppConfig.city != City.DELHI) {
                    linesContainer.setVisibility(View.VISIBLE)
                }
                updateFavouriteButton(false)
            }
        }
    }

    /**
     * Only in cities with departures: subscribes to departureData and, when a station is set, asks
     * DepartureRequest to load departures for the station code. Each call adds a fresh observer to
     * departureData.
     */
    fun observeViewModels() {
        if (DivUtils.isWesternCity()) {
            fragmentViewModel.departureData().observe(viewLifecycleOwner,
                DeparturesObserver(this, 0)
            )

            if (fragmentViewModel.station != null) {
                fragmentViewModel.requestDepartures(requireContext(), fragmentViewModel.station!!.code, this)
            }
        }
    }

    /**
     * Replaces the endless repeat set by startSpinAnimation with a finite count, so the icons stop
     * instead of rotating forever. The isInitialized checks let this run before onCreateView has
     * bound the icons.
     */
    fun finishAnimations() {
        if (::refreshIcon.isInitialized && refreshIcon.animation != null) {
            refreshIcon.animation.repeatCount = 1
        }

        if (::loadingIcon.isInitialized && loadingIcon.animation != null) {
            loadingIcon.animation.repeatCount = 1
        }
    }

    /**
     * Binds the views and ViewModels, sets the initial loading or hidden state for the city, and
     * then draws the station. showStationState and refreshStationDisplay run only after every view
     * they touch has been bound. The sheet-state observer and the layout listener are added last.
     */
    override fun onCreateView(inflater: LayoutInflater,
                               container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_station, container,
            false)

        Logger.debug("j", "onCreateView")

        // These three are scoped to the activity so every screen in it sees the same instances;
        // DepartureRequest below belongs to this fragment alone.
        stationViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        routeViewModel = ViewModelProvider(requireActivity()).get(RoutingViewModel::class.java)
        favouritesViewModel = ViewModelProvider(requireActivity()).get(ShortcutFavouriteViewModel::class.java)

        fragmentViewModel = ViewModelProvider(this).get(DepartureRequest::class.java)

        eventLogger = EventLogger(9)

        lineDrawer = ClusterGroupBuilder()

        stationNameView = root.findViewById(R.id.station_name)!!

        shimmerLayout = root.findViewById<View>(R.id.shimmerLayout) as ShimmerFrameLayout
        bottomSheetContainer = root.findViewById(R.id.bottom_container)!!

        headerSubtitle = root.findViewById(R.id.header_subtitle)!!
        headerSubtitle.setOnClickListener(ActionClickListener(1))

        refreshIcon = root.findViewById(R.id.refresh_icon)!!
        loadingText = root.findViewById(R.id.loading_text)!!
        retryLayout = root.findViewById<View>(R.id.no_stn) as RelativeLayout

        retryLayout.setVisibility(View.GONE)

        retryLayout.setOnClickListener(DeparturesClickListener(this, 0))

        (AppHolder.Instance!!.navigator.stationSheet as BottomSheetBehaviour<*>).nestedScrollAllowed = true

        routeAdapter = DepartureListAdapter(requireContext(), routeViewModel, activity)
        val mLayoutManager = LinearLayoutManager(activity)
        routeList = root.findViewById<View>(R.id.route_list) as RecyclerView
        routeList.layoutManager = mLayoutManager
        routeList.adapter = routeAdapter
        routeList.isNestedScrollingEnabled = true

        val dividerItemDecoration = DeparturesItemDecoration(this,
            routeList.context, mLayoutManager.orientation)
        dividerItemDecoration.setDrawable(requireContext().getDrawable(R.drawable.divider)!!)
        routeList.addItemDecoration(dividerItemDecoration)

        emptyView = root.findViewById(R.id.no_departures_layout)!!
        poiContainer = root.findViewById(R.id.poi_container)!!
        root.findViewById<TextView>(R.id.header_text)
        poiView = root.findViewById<TextView>(R.id.popular_stn)!!
        linesContainer  = root.findViewById<View>(R.id.lines_container)  as LinearLayout
        headerContainer  = root.findViewById<View>(R.id.header_container)  as RelativeLayout
        topContainer  = root.findViewById<View>(R.id.top_container)  as RelativeLayout

        // Delhi hides the badges row from the start, and every later switch to VISIBLE checks the
        // city again.
        if (AppConfig.city == City.DELHI) {
            linesContainer.setVisibility(View.GONE)
        }

        stationViewModel.stationSheetOffset().observe(viewLifecycleOwner, DeparturesObserver(this, 1))

        // With departures, the list starts hidden behind the shimmer placeholder. Without them,
        // the departures area and the subtitle stay hidden.
        if (DivUtils.isWesternCity()) {
            headerSubtitle.visibility = View.VISIBLE
            shimmerLayout.startShimmer()
            shimmerLayout.visibility = View.VISIBLE
            routeList.visibility = View.GONE
            emptyView.visibility = View.GONE
        } else {
            shimmerLayout.visibility = View.GONE
            routeList.visibility = View.GONE
            emptyView.visibility = View.GONE
            headerSubtitle.visibility = View.GONE
        }

        errorContainer = root.findViewById<View>(R.id.error_layout) as RelativeLayout
        errorIcon = root.findViewById<View>(R.id.error_icon) as ImageView
        errorTitle = root.findViewById<View>(R.id.error_title) as TextView
        errorMessage = root.findViewById<View>(R.id.error_msg) as TextView

        errorLayout = root.findViewById<View>(R.id.error_action_layout) as RelativeLayout
        errorAction = root.findViewById<View>(R.id.error_action) as TextView

        loadingIcon = root.findViewById<View>(R.id.loading_icon) as ImageView
        errorLayout.setOnClickListener(DeparturesClickListener(this, 1))

        favouritesViewModel.getFavourites(requireContext()).observe(viewLifecycleOwner, DeparturesObserver(this, 2))

        favouriteButton = root.findViewById<View>(R.id.stn_favourite_button) as Button
        favouriteButton.setCompoundDrawablesWithIntrinsicBounds(requireContext().getDrawable(
            R.drawable.ic_action_star), null, null, null)
        // The button stays hidden until updateFavouriteButton decides it should show.
        favouriteButton.setVisibility(View.GONE)

        favouriteButton.setOnClickListener(DeparturesClickListener(this, 2))

        // With false, this only clears the list, or shows the offline panel when there is no
        // network.
        showStationState(false)
        refreshStationDisplay()

        stationViewModel.stationSheetState().observe(viewLifecycleOwner, DeparturesObserver(this, 3))

        // stationNameView has not been laid out yet at this point, so this call leaves the peek
        // height unchanged.
        updateSheetHeight()

        val observer = root.getViewTreeObserver()
        // The global layout listener on root runs after layout passes, when the heights used by
        // the size methods are known.
        observer.addOnGlobalLayoutListener(LayoutListener(this, root, 2))

        return root
    }

    /**
     * Resets the departures area and can show one of two error panels. Being offline takes
     * priority over isError. When the device is online and isError is false, the list is only
     * cleared and the spinners stopped, and the shimmer and other views stay as they were. Cities
     * without departures return at once.
     */
    fun showStationState(isError: Boolean) {
        if (!DivUtils.isWesternCity()) {
            return
        }

        routeAdapter.items.clear()
        routeAdapter.notifyDataSetChanged()
        retryLayout.setVisibility(View.GONE)
        finishAnimations()

        // context is checked before requireContext so that a detached fragment skips the offline
        // panel instead of throwing.
        if (context != null && !ScreenUtils.isOnline(requireContext())) {
            shimmerLayout.stopShimmer()
            shimmerLayout.visibility = View.GONE
            routeList.visibility = View.GONE
            emptyView.visibility = View.GONE
            errorIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_menu_network))
            errorTitle.setText(R.string.error_network_title)
            errorMessage.setText(R.string.error_network_desc)
            errorContainer.visibility = View.VISIBLE
        } else if (isError) {
            retryLayout.setVisibility(View.GONE)
            shimmerLayout.stopShimmer()
            shimmerLayout.visibility = View.GONE
            routeList.visibility = View.GONE
            emptyView.visibility = View.GONE
            errorIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_menu_warning))
            errorTitle.setText(R.string.status_no_data)
            // Without a station, the message keeps its previous text.
            if (fragmentViewModel.station != null) {
                errorMessage.text = getString(R.string.status_no_station,
                    fragmentViewModel.station!!.name)
            }
            errorAction.setText(R.string.action_retry)

            errorContainer.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling also drops any task still scheduled on the timer, including refreshTask.
        refreshTimer.cancel()
    }

    /**
     * Recomputes the peek height only when the shared active screen is "station". It returns early
     * if onCreateView has not set the ViewModels yet or no active screen is recorded.
     */
    override fun onResume() {
        super.onResume()

        if (!::stationViewModel.isInitialized) {
            return
        }
        val activeScreen = stationViewModel.activeFragment().value ?: return

        Logger.debug("j", "onResume active[$activeScreen]")
        if (stationViewModel.activeFragment().value == "station") {
            updateSheetHeight()
        }
    }

    /**
     * When the station code is a favourite, shows the favourite-station drawable at the start side
     * of the name (right in RTL) with 8dp padding; otherwise it clears the drawables. Every
     * precondition is checked, so this can be called before a station is set.
     */
    fun updateStationIcon() {
        if (context != null && ::favouritesViewModel.isInitialized && fragmentViewModel.station != null &&
            favouritesViewModel.containsFavourite(
            requireContext(), fragmentViewModel.station!!.code)) {
            if (ScreenUtils.isRtl()) {
                stationNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    requireContext().getDrawable(R.drawable.ic_favourite_station), null)
            } else {
                stationNameView.setCompoundDrawablesWithIntrinsicBounds(requireContext().getDrawable(
                    R.drawable.ic_favourite_station), null, null, null)
            }

            stationNameView.compoundDrawablePadding = ScreenUtils.dpToPx(8f).toInt()
        } else {
            stationNameView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, null)
            // This evaluates to 0px at any density.
            stationNameView.compoundDrawablePadding = (0.0f /
                (Resources.getSystem().displayMetrics.densityDpi / 160.0f)).toInt()
        }

        // The drawable change alters the name's size, so a layout pass is requested before heights
        // are read again.
        stationNameView.requestLayout()
    }

    /**
     * Rebuilds everything for the endpoint selected in RoutingViewModel. It looks the station up
     * in the StationGraph, resets departures, sets the name, favourite icon, POI line and badges,
     * and finally updates the peek height. It returns early when detached, when route data is not
     * loaded, when both route ends are set on the station screen, or when no endpoint or station
     * is found.
     */
    fun refreshStationDisplay() {
        val cx = context ?: return

        // Removing the observer first keeps repeated calls from stacking refreshObserver.
        routeViewModel.routeData.removeObserver(refreshObserver)

        // ensure the top and bottom sheet is only updated once this has loaded
        if (routeViewModel.routeData.value == null) {
            routeViewModel.routeData.observe(viewLifecycleOwner, refreshObserver)
            return
        }

        val fromStr = routeViewModel.getFromText()
        val toStr = routeViewModel.getToText()
        // Both ends set while on the station screen means a route is on screen, so the station
        // header is left alone.
        if (fromStr != null && toStr != null && stationViewModel.activeFragment().value == "station") {
            Logger.debug("j", "we're showing a route so no need to update")
            return
        } else if (fromStr == null && toStr == null) {
            Logger.warn("j", "NO STATION INFO")
            // With neither end set, the route info is cleared and the map shown, but only when the
            // station screen is active or no screen is recorded.
            if (stationViewModel.activeFragment().value == "station" || stationViewModel.activeFragment().value == null) {
                AppHolder.Instance!!.navigator.clearRouteInfo()
                AppHolder.Instance!!.navigator.showMap()
            }
            return
        }

        // With exactly one end set, that end is used. With both set on another screen, the from
        // end is used. Example: from set and to null gives selection.from.
        val endpoint: Endpoint?
        if (routeViewModel.getFromText() == null) {
            Logger.debug("j", "is a to station")
            endpoint = routeViewModel.getSelection().value!!.to
            val direction = RoutingViewModel.Direction.TO
        } else {
            Logger.debug("j", "is a from station")
            endpoint = routeViewModel.getSelection().value!!.from
            val direction = RoutingViewModel.Direction.TO
        }
        Logger.debug("j", "selected " + endpoint)
        Logger.info("j", "selected " + endpoint)

        if (endpoint == null) {
            AppHolder.Instance!!.navigator.clearRouteInfo()
            return
        }

        // Looked up by endpoint code. A code missing from the graph leaves station null, and the
        // method stops below after departures and direction have been reset.
        fragmentViewModel.station = (routeViewModel.routeData.value as StationGraph).findStation(endpoint.code)

        // Old departures are cleared so that the previous station's list does not show for the new
        // one.
        if (fragmentViewModel.departureData().value != null) {
            fragmentViewModel.departureData().value = null
        }

        if (endpoint.direction != null) {
            fragmentViewModel.direction = endpoint.direction
        } else {
            fragmentViewModel.direction = null
        }

        if (fragmentViewModel.station == null) {
            return
        }

        // Reached only with a valid station, so the sheet is not shown for a missing one.
        AppHolder.Instance!!.navigator.showStationSheet()

        stationNameView.setText(fragmentViewModel.station!!.name)

        // Single-word names stay on one line; names containing a space may wrap to three lines.
        if (!fragmentViewModel.station!!.name.contains(" ")) {
            stationNameView.maxLines = 1
        } else {
            stationNameView.maxLines = 3
        }

        updateStationIcon()

        if (fragmentViewModel.direction != null) {
            Logger.debug(
                "j", "selected station has a poi - " +
                    fragmentViewModel.direction!!.name
            )

            // Bolds the direction name inside the formatted text, from its first occurrence to its
            // end. Example: if the text were "from Park", the span would run from 5 to 9.
            val directionName = fragmentViewModel.direction!!.name
            val preText = getString(R.string.popular_stations_from_text,
                directionName)
            val start = preText.indexOf(directionName)
            val end = start + directionName.length

            val spannableString = SpannableStringBuilder(preText)
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            poiView.text = spannableString
            poiContainer.visibility = View.VISIBLE
        } else {
            poiView.text = ""
            poiContainer.visibility = View.GONE
        }

        // build the line badges for the station, grouped by mode
        val lineContext: Context? = context
        val station = fragmentViewModel.station!!
        // The performance trace times the badge build and is stopped on both the detached path and
        // the finished path.
        val trace: Trace = Performance.startTrace("generateStationLines")
        if (lineContext == null) {
            trace.stop()
        } else {
            // Old badges are removed first so that repeated refreshes do not add duplicates.
            linesContainer.removeAllViews()
            val routeIndexes = station.outLinks
            // A null graph leaves the badges row empty.
            val graph = routeViewModel.routeData.value as StationGraph?
            if (graph != null) {
                // The shared repository is created on first use.
                if (ClusterRepository.instance == null) {
                    ClusterRepository.instance = ClusterRepository()
                }
                val repository = ClusterRepository.instance!!
                val stationCode = station.code
                // Downloaded cluster groupings are used when they contain this station and the
                // city has departures. Otherwise the badges are built from the station's outgoing
                // links in the graph.
                if ((if (repository.clusterGroups != null && DivUtils.isWesternCity())
                        repository.clusterGroups!![stationCode] else null) != null) {
                    Logger.debug("l", "showLines Create groupings using cluster grouping from OTA")
                    if (ClusterRepository.instance == null) {
                        ClusterRepository.instance = ClusterRepository()
                    }
                    val clusterRepository = ClusterRepository.instance!!
                    var clusterGroups: ArrayList<ClusterHeader>? = null
                    if (clusterRepository.clusterGroups != null && DivUtils.isWesternCity()) {
                        clusterGroups = clusterRepository.clusterGroups!![stationCode]
                    }
                    Logger.debug("h", "getClusterGroupsToDisplay for [" + stationCode + "]")
                    Logger.debug("h", "getClusterGroupsToDisplay networkClusterGroups size [" + clusterGroups!!.size + "]")
                    // The list is sorted before filtering, so this order decides which of two
                    // overlapping groups is checked first.
                    clusterGroups.sortWith(DepartureComparator(1))

                    // Groups with no services are skipped and the first non-empty group is kept.
                    // Each later group is checked service by service against the kept groups. A
                    // service counts as present if a kept group of the same mode lists it, or
                    // resolves to a service of that mode with the same short code and base code.
                    val filteredList = ArrayList<ClusterHeader>()
                    for (clusterGroup in clusterGroups) {
                        Logger.debug("h", "getFilteredListToDisplay clusterGroup [" + clusterGroup + "]")
                        val services = clusterGroup.services()
                        val groupCode = clusterGroup.code
                        Logger.debug("h", "getFilteredListToDisplay group [" + groupCode + "] service array [" + services + "]")
                        if (services.size == 0) {
                            Logger.debug("h", "getFilteredListToDisplay group has no services, skipping")
                        } else if (filteredList.isEmpty()) {
                            filteredList.add(clusterGroup)
                            Logger.debug("h",
                                "getFilteredListToDisplay add first service array to filtered list [" + groupCode + "]")
                        } else {
                            Logger.debug("h",
                                "getFilteredListToDisplay check if service array in filtered list [" + groupCode + "]")
                            val serviceArray = clusterGroup.services()
                            for (service in serviceArray) {
                                Logger.debug("h",
                                    "checkIfGroupAlreadyPresent check if  [" + groupCode + "] service [" + service +
                                        "] is in filtered list")
                                val serviceInfo = graph.findService(service)
                                var alreadyPresent = false
                                for (filteredGroup in filteredList) {
                                    Logger.debug("h",
                                        "checkIfGroupAlreadyPresent [" + groupCode + "] filtered group code[" +
                                            filteredGroup.code + "] mode [" + filteredGroup.mode + "]")
                                    Logger.debug("h",
                                        "checkIfGroupAlreadyPresent [" + groupCode + "] service array item mode [" +
                                            serviceInfo.mode + "]")
                                    val filteredServices = filteredGroup.services()
                                    val resolvedServices = ClusterRepository.resolveServices(graph, filteredServices)
                                    if (!alreadyPresent && filteredServices.contains(service) &&
                                        filteredGroup.mode == serviceInfo.mode) {
                                        Logger.debug("h",
                                            "checkIfGroupAlreadyPresent found service [" + service + "] in [" +
                                                filteredGroup.code + "], so already present")
                                        alreadyPresent = true
                                    }
                                    if (!alreadyPresent) {
                                        for (resolvedService in resolvedServices) {
                                            Logger.debug("h",
                                                "checkIfGroupAlreadyPresent check service [" + resolvedService.shortCode() +
                                                    "] [" + resolvedService.baseCode() + "]")
                                            // Only services of the same mode are compared.
                                            if (resolvedService.mode == serviceInfo.mode) {
                                                if (resolvedService.shortCode() == serviceInfo.shortCode() &&
                                                    resolvedService.baseCode() == serviceInfo.baseCode()) {
                                                    Logger.debug("h",
                                                        "checkIfGroupAlreadyPresent matched shortcode and base service found [" +
                                                            resolvedService.shortCode() + "] [" + resolvedService.baseCode() +
                                                            "], so already present")
                                                    alreadyPresent = true
                                                    break
                                                } else {
                                                    alreadyPresent = false
                                                }
                                            }
                                        }
                                    }
                                }
                                if (alreadyPresent) {
                                    Logger.debug("h", "[" + groupCode + "] skip service array filter [" + serviceArray + "]")
                                } else {
                                    Logger.debug("h", "[" + groupCode + "] add service array to filter [" + clusterGroup + "]")
                                    filteredList.add(clusterGroup)
                                }
                            }
                        }
                    }
                    Logger.debug("h", "getFilteredListToDisplay list size [" + filteredList.size + "]")
                    Logger.debug("h", "getClusterGroupsToDisplay filteredList size [" + filteredList.size + "]")
                    // The list is re-sorted against the graph before duplicates are removed, and
                    // this order decides which of two mutually covering groups survives.
                    filteredList.sortWith(ServiceGroupComparator(graph))
                    Logger.debug("h", "getClusterGroupsToDisplay filteredList sorted")

                    // groups whose services are all covered by another group are dropped
                    val duplicateCodes = ArrayList<String>()
                    // A group is marked when each of its resolved services matches, by short code
                    // and base code, a service of some other unmarked group. Marked groups are not
                    // used as cover. So for two groups A then B with the same services, A is
                    // marked because B covers it, and B survives because A is skipped. A group
                    // whose services resolve to nothing is also marked, since covered starts true.
                    for (group in filteredList) {
                        Logger.debug("h",
                            "getDuplicateDisplayGroups filteredList  [" + group.code + "] size[" + group.services().size + "]")
                        for (otherGroup in filteredList) {
                            val otherCode = otherGroup.code
                            val groupCode = group.code
                            if (otherCode == groupCode) {
                                logJoined("getDuplicateDisplayGroups skip compare to[", groupCode, "]", "h")
                            } else {
                                val groupServices = ClusterRepository.resolveServices(graph, group.services())
                                val otherServices = ClusterRepository.resolveServices(graph, otherGroup.services())
                                Logger.debug("h", "getDuplicateDisplayGroups compare [" + groupServices + "]")
                                Logger.debug("h", "getDuplicateDisplayGroups to [" + otherServices + "]")
                                if (duplicateCodes.contains(otherGroup.code)) {
                                    Logger.debug("h",
                                        "getDuplicateDisplayGroupsForDuplicates group we're comparing to is already marked for deletion, so skip this comparison")
                                    continue
                                }
                                var covered = true
                                for (service in groupServices) {
                                    var matched = false
                                    for (otherService in otherServices) {
                                        if (service.shortCode() == otherService.shortCode() &&
                                            service.baseCode() == otherService.baseCode()) {
                                            Logger.debug("h", "getDuplicateDisplayGroups service match [" + service.baseCode() + "]")
                                            matched = true
                                        }
                                    }
                                    if (!matched) {
                                        Logger.debug("h",
                                            "getDuplicateDisplayGroups service [" + service.baseCode() +
                                                "] not matched, so is unique to this group")
                                        covered = false
                                    }
                                }
                                if (covered) {
                                    logJoined("getDuplicateDisplayGroups group [", groupCode,
                                        "] being marked for deletion, it's covered by another group", "h")
                                    duplicateCodes.add(groupCode)
                                }
                            }
                        }
                    }
                    Logger.debug("h", "getClusterGroupsToDisplay duplicates to delete [" + duplicateCodes.size + "]")

                    // The result keeps the sorted order, minus the marked groups.
                    val resultGroups = ArrayList<ClusterHeader>()
                    for (group in filteredList) {
                        val isDuplicate = duplicateCodes.contains(group.code)
                        val groupCode = group.code
                        if (isDuplicate) {
                            logJoined("buildResult skip group [", groupCode, "]", "h")
                            continue
                        }
                        logJoined("buildResult add group [", groupCode, "] to result", "h")
                        resultGroups.add(group)
                    }
                    Logger.debug("h", "buildResult final result size [" + resultGroups.size + "]")
                    Logger.debug("l", "showLines filtered list [" + resultGroups + "]")

                    // Each kept group becomes a ModeGroup whose services are de-duplicated by
                    // short code, with the first service for each short code kept.
                    val modeGroups = ArrayList<ModeGroup>()
                    for (group in resultGroups) {
                        val mode = group.mode
                        val serviceArray = group.serviceArray
                        // take the mode from the first service when the group has none
                        if ((mode == null || mode.length == 0) && serviceArray != null && serviceArray.length() > 0) {
                            val firstService = serviceArray.optString(0)
                            if (firstService != null && firstService.length > 0) {
                                val serviceInfo = graph.findService(firstService)
                                if (serviceInfo.mode != null) {
                                    group.mode = serviceInfo.mode
                                }
                            }
                        }
                        val groupMode = group.mode
                        val uniqueServices = ArrayList<String>()
                        val uniqueInfos = ArrayList<ServiceInfo>()
                        val shortCodes = ArrayList<String>()
                        for (service in group.services()) {
                            val serviceInfo = graph.findService(service)
                            if (!shortCodes.contains(serviceInfo.shortCode())) {
                                shortCodes.add(serviceInfo.shortCode())
                                uniqueServices.add(service)
                                uniqueInfos.add(serviceInfo)
                            }
                        }
                        val modeGroup = ModeGroup(groupMode, uniqueInfos)
                        modeGroup.clusterGroup = group
                        modeGroups.add(modeGroup)
                    }
                    // Ordered with DepartureComparator(6), the same ordering the offline path
                    // uses.
                    modeGroups.sortWith(DepartureComparator(6))

                    // shownGroups, keyed by toString, stops one group from producing two badge
                    // rows, and groups with no display services add none.
                    val shownGroups = ArrayList<String>()
                    for (modeGroup in modeGroups) {
                        val group = modeGroup.clusterGroup
                        Logger.debug("l", "showLines filtered cluster group [" + group + "]")
                        if (group.displayServices(graph).size > 0 && !shownGroups.contains(group.toString())) {
                            shownGroups.add(group.toString())
                            Logger.debug("l", "showLines filter [" + group + "]")
                            val dupFree = group.displayServices(graph)
                            Logger.debug("l", "showLines dupFree [" + dupFree + "]")
                            linesContainer.addView(
                                ClusterGroupBuilder.addClusterGroup(lineContext, routeViewModel, group.mode, dupFree))
                        }
                    }
                } else {
                    // Each outgoing link index of the station selects a connection, and that
                    // connection's serviceIndex selects a service. Walking services are dropped,
                    // and the rest are bucketed by mode, keeping one service per base code.
                    Logger.debug("l", "showLines Create groupings the offline way")
                    val servicesByMode = HashMap<String, ArrayList<ServiceInfo>>()
                    if (routeIndexes != null) {
                        for (routeIndex in routeIndexes) {
                            val serviceIndex = graph.connections[routeIndex].serviceIndex
                            Logger.debug("l", "showLines service index = " + serviceIndex)
                            val serviceInfo = graph.services[serviceIndex]
                            val mode = serviceInfo.mode
                            Logger.debug("l", "showLines service mode = " + mode)
                            if (!serviceInfo.isWalking()) {
                                if (!servicesByMode.containsKey(mode)) {
                                    val modeServices = ArrayList<ServiceInfo>()
                                    modeServices.add(serviceInfo)
                                    servicesByMode[mode] = modeServices
                                    Logger.debug("l", "showLines added new mode to service list")
                                } else {
                                    val modeServices = servicesByMode[mode]!!
                                    var duplicate = false
                                    for (existing in modeServices) {
                                        if (existing.baseCode() == serviceInfo.baseCode()) {
                                            Logger.debug("l", "showLines service duplicate found in mode")
                                            duplicate = true
                                        }
                                    }
                                    if (!duplicate) {
                                        modeServices.add(serviceInfo)
                                        Logger.debug("l", "showLines added service to existing mode")
                                    }
                                }
                            } else {
                                Logger.debug("l", "showLines walking service, ignore")
                            }
                        }
                    }
                    Logger.debug("l", "showLines number of modes [" + servicesByMode.size + "]")
                    for (modeServices in servicesByMode.values) {
                        // Within each mode, services are ordered by the key that
                        // DepartureGroupMapper returns.
                        modeServices.sortWith(Comparator.comparing(DepartureGroupMapper() as java.util.function.Function<ServiceInfo, String>))
                    }
                    val modeGroupList = ArrayList<ModeGroup>()
                    // HashMap key order is arbitrary, so the list is sorted afterwards.
                    for (mode in servicesByMode.keys) {
                        val modeServices = servicesByMode[mode]
                        modeGroupList.add(ModeGroup(mode, modeServices))
                    }
                    modeGroupList.sortWith(DepartureComparator(6))
                    for (modeGroup in modeGroupList) {
                        val serviceCodes = ArrayList<String>()
                        for (serviceInfo in modeGroup.services) {
                            // Badges are labelled with base codes.
                            serviceCodes.add(serviceInfo.baseCode())
                        }
                        if (serviceCodes.size > 0) {
                            linesContainer.addView(
                                ClusterGroupBuilder.addClusterGroup(lineContext, routeViewModel, modeGroup.mode, serviceCodes))
                        }
                    }
                }
            }
            trace.stop()
        }

        // The peek height is recalculated even when no badges were built, since the name and POI
        // line may have changed.
        updateSheetHeight()
    }

    /**
     * Computes the collapsed peek height from the name height, half the badge row, two dimensions,
     * 4dp and the POI row when a direction is set, after first refreshing the top height. Example:
     * name 80px, badges 100px, dimensions 20px and 30px, and 4dp as 8px gives 80 + 50 + 20 + 8 +
     * 30 = 188px.
     */
    fun updateSheetHeight() {
        val cx = context ?: return

        updateTopHeight()

        val nameDesiredHeight = stationNameView.height
        val linesDesiredHeight = linesContainer.height / 2
        var desiredHeightPx = (nameDesiredHeight + linesDesiredHeight +
            resources.getDimensionPixelSize(R.dimen.branchleaf_print_extra) +
            ScreenUtils.dpToPx(4f) + resources.getDimensionPixelSize(R.dimen.departures_sheet_header_offset)).toInt()
        if (fragmentViewModel.direction != null) {
            desiredHeightPx += poiContainer.height
        }

        // Nothing is published until the name has been laid out.
        if (stationNameView.height > 0 && desiredHeightPx > 0 && stationNameView.height > 0) {
            stationViewModel.peekHeightLiveData().setValue(desiredHeightPx)
        }
    }

    /**
     * The departures list, shimmer and error panels are used only where this is true; the same
     * check chooses the layout logic in updateFavouriteButton and updateBottomHeight.
     */
    fun isDataAvailable(): Boolean {
        return DivUtils.isWesternCity()
    }

    /**
     * Decides whether the badges row and the favourite button show for the sheet position given by
     * isUp. Without departures both show whatever isUp is, except that the button hides once the
     * direction or the station is already a favourite. With departures and isUp true, the badges
     * hide and the button shows unless the direction id, or the station code when there is no
     * direction, is a favourite. With departures and isUp false, the badges show and the button
     * hides. It ends with updateBottomHeight, which acts only in the no-departures case.
     */
    fun updateFavouriteButton(isUp: Boolean) {
        val cx = context ?: return

        if (fragmentViewModel.station == null) {
            return
        }

        if (!isDataAvailable()) {
            // if not up - show, if up it gets handled below...
            if (AppConfig.city != City.DELHI) {
                linesContainer.visibility = View.VISIBLE
            }
            favouriteButton.visibility = View.VISIBLE

            // Either a favourite direction or a favourite station hides the button.
            if (fragmentViewModel.direction != null &&
                favouritesViewModel.containsFavourite(requireContext(), fragmentViewModel.direction!!.id)) {
                favouriteButton.visibility = View.GONE
            }

            if (fragmentViewModel.station != null &&
                favouritesViewModel.containsFavourite(requireContext(), fragmentViewModel.station!!.code)) {
                favouriteButton.visibility = View.GONE
            }
        } else {
            if (isUp) {
                if (isDataAvailable()) {
                    linesContainer.visibility = View.GONE
                }
                if (fragmentViewModel.direction != null) {
                    if (favouritesViewModel.containsFavourite(
                            requireContext(), fragmentViewModel.direction!!.id)) {
                        favouriteButton.visibility = View.GONE
                    } else {
                        favouriteButton.visibility = View.VISIBLE
                    }
                } else {
                    if (favouritesViewModel.containsFavourite(requireContext(),
                            fragmentViewModel.station!!.code)) {
                        favouriteButton.visibility = View.GONE
                    } else {
                        favouriteButton.visibility = View.VISIBLE
                    }
                }
            } else {
                // if not up - show, if up it gets handled above...
                if (AppConfig.city != City.DELHI) {
                    linesContainer.visibility = View.VISIBLE
                }
                favouriteButton.visibility = View.GONE
            }
        }

        updateBottomHeight()
    }

    companion object {

        const val NO_ID = 0
        /**
         * Milliseconds per full turn.
         */
        internal val SPIN_DURATION: Long = 1000

        @JvmStatic
        fun startSpinAnimation(imageView: ImageView) {
            val rotateAnimation = RotateAnimation(
                0f,
                360f,
                (imageView.width / 2).toFloat(),
                (imageView.height / 2).toFloat()
            )
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.duration = SPIN_DURATION
            rotateAnimation.repeatCount = Animation.INFINITE

            imageView.startAnimation(rotateAnimation)
        }
    }

}
