package app.routing

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject

/**
 * UI state of the home screen, shared by HomeActivity and its fragments for the life of the
 * activity: system bar and keyboard heights, sheet offsets and states, the shown panel and the
 * locate-me state.
 */
class MainViewModel : ViewModel() {

    /** What the user last asked the map's location button to do. */
    enum class LocationState { UNDEFINED, ACTION_LOCATE, ACTION_SELECT, ACTION_SCROLL, ACTION_CLEAR }

    /** How the current position was found. */
    enum class LocateStatus { FOUND, DEEP_LINK, FAILED }

    // Heights start at 0 so that layout code can read them before the first insets arrive.
    private val statusBarHeight = MutableLiveData(0)
    private val navigationBarHeight = MutableLiveData(0)
    private val keyboardHeight = MutableLiveData(0)
    private val bannerHeight = MutableLiveData(0)
    private val routeSheetOffset = MutableLiveData<Float>()
    private val stationSheetOffset = MutableLiveData(0f)
    private val stationExpandOffset = MutableLiveData<Float>()
    private val stationSheetState = MutableLiveData(BottomSheetBehavior.STATE_HIDDEN)
    private val activeFragment = MutableLiveData<String>()
    private val remainingPopups = MutableLiveData<Int>()

    @JvmField val pendingDestination = MutableLiveData<String>()
    /** The station code the map's location button asks the map to locate. */
    val stationToLocate = MutableLiveData<String>()
    /** The station ids of the chosen route ends, for the migration screen. */
    val fromStation = MutableLiveData<Int>()
    val toStation = MutableLiveData<Int>()
    @JvmField val locateStatus = MutableLiveData<LocateStatus>()
    @JvmField val locationState = MutableLiveData(LocationState.UNDEFINED)
    @JvmField var mapReady: MutableLiveData<Boolean>? = null
    /** The name of the station the map's card shows. */
    @JvmField val stationTitle = MutableLiveData<String>()
    /** The map page's debug drawing and WebView debugging, switched from the debug menu. */
    @JvmField val mapDebug = MutableLiveData<Boolean>()

    // The route sheet's state and sizes, and the step-through's current leg that the map follows.
    private val sheetState = MutableLiveData(BottomSheetBehavior.STATE_COLLAPSED)
    private val halfExpanded = MutableLiveData(false)
    private val halfExpandedRatio = MutableLiveData(0.5f)
    private val sheetMaxHeight = MutableLiveData(0)
    private val peekHeight = MutableLiveData(0)
    private val bottomMargin = MutableLiveData(0)
    private val stepPeekHeight = MutableLiveData(0)
    @JvmField val routeJson = MutableLiveData<JSONObject>()
    @JvmField val legIndex = MutableLiveData(0)
    @JvmField val prevLegIndex = MutableLiveData(0)
    @JvmField var stepCount: MutableLiveData<Int>? = null

    fun statusBarHeight() = statusBarHeight
    fun navigationBarHeight() = navigationBarHeight
    fun keyboardHeight() = keyboardHeight
    fun bannerHeight() = bannerHeight
    fun routeSheetOffset() = routeSheetOffset
    fun stationSheetOffset() = stationSheetOffset
    fun stationExpandOffset() = stationExpandOffset
    fun stationSheetState() = stationSheetState
    fun activeFragment() = activeFragment
    fun remainingPopups() = remainingPopups

    // The home screen's search, map and layout state.
    private val searchState = MutableLiveData(false)
    private val mapState = MutableLiveData<Any?>()
    private val layoutChanges = MutableLiveData<Int>()
    private val selectedStation = MutableLiveData<Any?>()
    private val alerts = MutableLiveData<Any?>()
    private val mapFocus = MutableLiveData<Any?>()

    /** True while the search field has the focus. */
    fun searchState() = searchState
    fun mapState() = mapState
    /** The screen's height after each change of the home layout. */
    fun layoutChanges() = layoutChanges
    fun selectedStation() = selectedStation
    fun alerts() = alerts
    /** What the map should show next (a route's bounds, a station). */
    fun mapFocus() = mapFocus

    /** Called once the home screen observes this model: the screen starts on the map. */
    fun bind(owner: LifecycleOwner) {
        if (activeFragment.value == null) activeFragment.value = "map"
    }

    private var lastRefresh = 0L

    /** The station sheet's refresh and save taps count at most once a second. */
    fun canRefresh(): Boolean = System.currentTimeMillis() - lastRefresh >= 1000L

    fun markRefreshed() {
        lastRefresh = System.currentTimeMillis()
    }

    private val searchQuery = MutableLiveData<String>()
    private var recents: MutableLiveData<ArrayList<Pair<String, String>>>? = null

    /** The text typed in the home search box. */
    fun searchQuery() = searchQuery

    /**
     * The recent stations as (id, type), newest first. The tasks that change the stored recents
     * post them here; ActionRunnable kind 18 loads them from the context's prefs.
     */
    fun getRecentsLiveData(context: Context): MutableLiveData<ArrayList<Pair<String, String>>> {
        if (recents == null) {
            recents = MutableLiveData(ArrayList())
        }
        return recents!!
    }

    fun sheetStateLiveData() = sheetState
    fun halfExpandedLiveData() = halfExpanded
    fun halfExpandedRatioLiveData() = halfExpandedRatio
    fun sheetMaxHeightLiveData() = sheetMaxHeight
    fun peekHeightLiveData() = peekHeight
    fun bottomMarginLiveData() = bottomMargin
    fun basePeekHeight() = peekHeight
    fun stepPeekHeight() = stepPeekHeight

    /** The route card on the map was tapped: the route sheet opens in full. */
    fun confirmRoute() {
        sheetState.value = BottomSheetBehavior.STATE_EXPANDED
    }

    /** The map is shown and ready for the sheets' actions. */
    fun isReady(): Boolean = mapReady?.value == true
}
