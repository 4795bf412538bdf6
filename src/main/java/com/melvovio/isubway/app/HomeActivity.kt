/*
 * Hosts the home screen: a map, a search card, four bottom sheets (search, route, station, info),
 * two side drawers, banner and interstitial ads, the subscription state and a rating prompt.
 * onCreate finds every view, hands the sheet behaviours and drawers to the navigator in
 * AppActivityHolder, and ties the activity to the LiveData of MainViewModel and RoutingViewModel;
 * later methods read those view models, so viewModel must be assigned before they run. The route
 * selection flows into updateBottomFragment, which shows the route page, the station page or
 * neither. Sheet slide offsets feed onBottomSheetSlide and updateTopHeight, which fade and shift
 * the map and the top bar. A fresh launch first opens SplashActivity, and isSplashPending stays
 * true until a reveal or the next new intent clears it; that flag changes how back, resume and new
 * intents behave.
 */
package com.melvovio.isubway.app

import actions.ActionClickListener
import adcallbacks.ActivityCallback
import adconfig.AdIdConfig
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import android.content.Context
import appstate.AppPhase
import backpress.BackPressedCallback
import app.subscription.AppConstants
import app.subscription.RequestState
import app.subscription.SubscriptionHelper
import app.subscription.SubscriptionManager
import app.config.MapBundleHelper
import app.interstitial.InterstitialShowCheck
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melvovio.isubway.R
import com.melvovio.isubway.SplashActivity
import com.melvovio.isubway.advertising.AdvertisingManager
import com.melvovio.isubway.advertising.BlendedInterstitialManager
import com.melvovio.isubway.advertising.InterstitialRestrictionTimer
import com.melvovio.view.BottomSheetBehaviour
import com.zipoapps.ads.banner.PhShimmerBannerAdView
import config.ConfigManager
import app.text.newBuilderIntString
import app.core2.AppHelper
import core.AppHolder
import app.interstitial.AdLog
import app.interstitial.BlendedAdManager
import interstitial.BlendedShowTask
import app.interstitial.CampaignManager
import app.interstitial.InteractionType
import app.interstitial.RefreshManager
import app.interstitial.ShowCampaignTask
import app.ui.LocalizedStringsManager
import location.LocationRequester
import app.subscription.Logger
import app.home.HomeFragment
import app.home.SwitchingTextWatcher
import drawer.DrawerEvent
import drawer.DrawerListener
import drawer.DrawerPosition
import com.google.firebase.perf.FirebasePerformance
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.search.Endpoint
import app.search.SearchFragment
import com.google.firebase.FirebaseApp
import app.executors.DivUtils
import app.push.PushNotifier
import rating.RatingCountdown
import rating.RatingPrompt
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.route.RouteResultsFragment
import screen.ScreenReceiver
import app.util.ScreenUtils
import app.settings.SettingsFragment
import app.departures.StationFragment
import app.analytics.PostRunnable
import app.metro.MetroNetwork
import analytics.Analytics
import app.routing.MainViewModel
import app.routing.RouteSelection
import app.routing.RoutingViewModel
import app.support.ObjectWrapper
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 * Besides the activity callbacks, it receives drawer open/close events from the navigator, dialog
 * show/dismiss events (which are only logged) and the ad library's activity callback.
 */
class HomeActivity : AppCompatActivity(),
    DrawerListener,
    DialogInterface.OnShowListener,
    DialogInterface.OnDismissListener, ActivityCallback {

    companion object {
        const val DEFAULT_STATE = 0
    }

    // MARK: - Properties
    @JvmField
    val lifecycleGuard = LocalizedStringsManager(1)

    // Views
    lateinit var searchCard: CardView
    lateinit var fromToLabel: TextView
    lateinit var searchInput: TextInputEditText
    lateinit var searchInputLayout: TextInputLayout
    lateinit var backButton: ImageButton
    lateinit var menuButton: ImageButton
    lateinit var clearRouteButton: Button
    lateinit var swapRouteButton: Button
    lateinit var routeOptionsButton: Button
    lateinit var advertLayout: LinearLayout
    lateinit var bannerAdView: PhShimmerBannerAdView
    /**
     * Nullable and looked up without a non-null assertion, but updateAdvertMargin and onAdsRemoved
     * dereference it with !!, so the layout must contain mwAdvertView.
     */
    @JvmField
    var advertContainer: View? = null
    lateinit var splashOverlay: FrameLayout
    lateinit var zoomFab: FloatingActionButton
    lateinit var locationFab: FloatingActionButton
    lateinit var titleText: TextView
    lateinit var routeButton: Button
    lateinit var mapAlphaImage: ImageView
    lateinit var secondaryImage: ImageView
    lateinit var mapContainer: ViewGroup
    lateinit var bottomContainer: ViewGroup
    lateinit var pinImage: ImageView
    lateinit var topLayer: RelativeLayout
    lateinit var coordinatorRoot: CoordinatorLayout
    lateinit var mapOverlay: View
    lateinit var fromLabel: TextView
    lateinit var toLabel: TextView

    // Sheets
    lateinit var rootSheetLayer: RelativeLayout
    lateinit var stationSheetLayout: RelativeLayout
    lateinit var routeSheetLayout: RelativeLayout
    lateinit var infoSheetLayout: RelativeLayout
    lateinit var searchSheetLayout: RelativeLayout
    lateinit var stationSheetBehavior: BottomSheetBehavior<*>
    lateinit var routeSheetBehavior: BottomSheetBehavior<*>
    lateinit var infoSheetBehavior: BottomSheetBehavior<*>
    lateinit var searchSheetBehavior: BottomSheetBehavior<*>

    // Logic
    @JvmField
    var hasPendingAction = false
    /**
     * True from a fresh onCreate until onNewIntent takes the next intent as the splash reveal;
     * while true, back finishes the activity and onResume skips HomeActionRunnable 2.
     */
    @JvmField
    var isSplashPending = false
    /**
     * Wall-clock time of the last keyboard margin update, used by updateAdvertMargin to drop zero
     * margins that follow within 30 ms before API 30.
     */
    @JvmField
    var lastAdvertUpdateTime: Long = 0
    /**
     * Created in onCreate; its container is the page overlay that handleBackPress and
     * loadingOverlay read, and its preferencesReadyDep is cast to the Toolbar whose top padding
     * setSearchMargin sets.
     */
    @JvmField
    var toolbarHelper: MetroNetwork? = null

    /**
     * One shared instance, so the repeated calls to updateAdBanner all attach the same listener to
     * the banner.
     */
    @JvmField
    val layoutChangeListener = LayoutChangeListener(this, 0)
    @JvmField
    val adsListener = InterstitialShowCheck(18)
    /**
     * Registered with SubscriptionManager in onCreate and again in onResume whenever billing is
     * back in STATE_NONE.
     */
    @JvmField
    val billingListener = HomeBillingListener(this)
    /**
     * Only added to the shared ScreenReceiver when loadMap fails, so screen on and off broadcasts
     * reach this activity.
     */
    @JvmField
    val splashRevealReceiver = ScreenStateListener(this)

    /**
     * Assigned from ViewModelProvider in onCreate after all sheets and views are set up; code that
     * can run earlier checks isInitialized first.
     */
    lateinit var viewModel: MainViewModel
    lateinit var routeViewModel: RoutingViewModel
    lateinit var ratingPrompt: RatingPrompt
    @JvmField
    var keyboardObserver: KeyboardObserverLegacy? = null
    @JvmField
    var intentHandler: DeepLinkHandler? = null
    lateinit var fragmentNavigator: AppActivityHolder

    // Handle Text Watcher for Search
    @JvmField
    val searchTextWatcher = SwitchingTextWatcher(this, 3)

    // Handle Back Press
    @JvmField
    val backPressedCallback = BackPressedCallback(this)
    /**
     * Not read in this class.
     */
    @JvmField
    var hasNavigated = false
    // Set once the 500 ms upsell check (HomeActionRunnable 4) has been scheduled.
    @JvmField
    var upsellCheckScheduled = false
    // The upsell banner's texts (HomeActionRunnable 0).
    lateinit var upsellTitle: TextView
    lateinit var upsellSubtitle: TextView
    lateinit var upsellButton: Button
    lateinit var upsellFooter: TextView
    // Redraws the map once loadMap has shown it (HomeActionRunnable 6).
    val mapController = MapController(this)
    // The toolbar helper's page overlay (HomeActionRunnable 7 hides it).
    val loadingOverlay: View
        get() = toolbarHelper!!.container as View

    // MARK: - Interface Method & Listener Implementations

    fun onBottomSheetSlide(offset: Float) {
        // Slide offsets run from -1 (hidden) through 0 (collapsed) to 1 (expanded), so only
        // offsets at or above 0 change the map image and margins here.
        Logger.debug("HomeActivity", "offset = $offset")

        // 1. Map Alpha Logic
        if (offset >= 0) {
            // Fades the map image out over the top tenth of the slide; for example an offset of
            // 0.85 takes the middle branch and gives (0.9 - 0.85) × 10 = 0.5.
            if (offset.toDouble() > 0.9) {
                mapAlphaImage.alpha = 0f
            } else if (offset.toDouble() > 0.8) {
                mapAlphaImage.alpha = ((0.9f - offset) * 10f).toFloat()
            } else {
                mapAlphaImage.alpha = 1f
            }

            // With a station selected outside a western city, the image is hidden as soon as the
            // offset reaches the stored expand offset or the stored station sheet state is
            // half-expanded, which overrides the fade above.
            if (viewModel.selectedStation().value != null && !DivUtils.isWesternCity()) {
                val topMargin = viewModel.stationExpandOffset().value
                val bottomMargin = viewModel.stationSheetState().value
                if (topMargin != null && bottomMargin != null) {
                    if (offset >= topMargin || bottomMargin == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                        mapAlphaImage.alpha = 0f
                    }
                }
            }
        }

        // 2. Layout Logic (Map Top Margin Calculation)
        if (viewModel.selectedStation().value != null && !DivUtils.isWesternCity()) {
            Logger.debug("HomeActivity", "no departures with geomap means the station card doesn't expand")
        } else {
            // Adjust Map Alpha Image Top
            val aiParams = mapAlphaImage.layoutParams as LinearLayout.LayoutParams?
            if (aiParams != null && offset >= 0) {
                val height = viewModel.statusBarHeight().value
                if (height != null) {
                    // The image is pushed down in step with the slide, for example a status bar of
                    // 80 px at offset 0.5 gives a top margin of 40 px.
                    aiParams.topMargin = (height * offset).toInt()
                    mapAlphaImage.layoutParams = aiParams
                }
            }

            // Adjust Map Container Top
            val cParams = mapContainer.layoutParams as RelativeLayout.LayoutParams
            when {
                // Above 0.8 the margin shrinks from the peek height by up to 4 dp: at 0.9 the
                // factor is 1 - (0.1 × 5) = 0.5, giving peek minus 2 dp, and at 1.0 it is peek
                // minus 4 dp.
                offset.toDouble() > 0.8 -> {
                    val dim = resources.getDimension(R.dimen.peek_height)
                    // Subtle offset adjustment based on slide
                    cParams.topMargin = (dim - (ScreenUtils.dpToPx(4f) * (1.0f - (1f - offset) * 5f))).toInt()
                }
                // Any offset from 0 to 0.8 puts the map container exactly at the peek height.
                offset >= 0 -> cParams.topMargin = resources.getDimension(R.dimen.peek_height).toInt()
            }
            mapContainer.layoutParams = cParams

            // Reads the stored route and station sheet offsets rather than this offset, so the top
            // bar follows whichever sheet is higher.
            updateTopHeight()
        }
    }

    // MARK: - Lifecycle Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        // Covers the whole of onCreate; it is stopped on the last line, so an exception thrown
        // before then leaves it running.
        val trace = FirebasePerformance.startTrace("onCreateTrace")
        // Splash Logic
        if (savedInstanceState == null) {
            // Only a fresh launch opens the splash; after recreation the saved state is not null
            // and the home screen shows at once.
            isSplashPending = true
            startActivity(Intent(this, SplashActivity::class.java))
            // Zero for both animations switches the transition off, so the splash appears without
            // a slide or fade.
            overridePendingTransition(0, 0)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        splashOverlay = findViewById(R.id.splashOverlay)!!

        // While the splash is pending, the overlay covers the home views; the reveal stream is
        // observed on the main thread because its handler touches views.
        if (isSplashPending) {
            splashOverlay.visibility = View.VISIBLE
            // Listen for the splash reveal on the main thread
            SplashEvents.revealed.observeOn(AndroidSchedulers.mainThread()).subscribe(HomeCallback(this, 2))
        }

        bannerAdView = findViewById(R.id.banner)!!

        // Logs the smallest screen width in dp, which is the value resource qualifiers such as
        // sw600dp use.
        Logger.debug("HomeActivity", "onCreate sw[" + resources.configuration.smallestScreenWidthDp + "]")

        // Init Logic
        LocationRequester.phaseManager().register(this)

        // Back Press Registration
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Draw behind the system bars
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        // Below API 30 the window still fits system windows and relies on FLAG_LAYOUT_NO_LIMITS;
        // from API 30 on the content draws under the status and navigation bars and insets are
        // applied by the listeners set up below.
        WindowCompat.setDecorFitsSystemWindows(window, Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        ScreenUtils.applyWindowStyle(window)

        // Detect whether Espresso is on the classpath
        val isRunningTest = synchronized(ScreenUtils::class.java) {
            // The probe runs once per process: the result is cached in a static AtomicBoolean
            // under the class lock, so later calls and other threads read the cached value.
            if (ScreenUtils.runningEspressoTest == null) {
                var found: Boolean
                try {
                    // The older support test package is tried first, then the androidx one; only
                    // when both class lookups fail is the result false.
                    Class.forName("android.support.test.espresso.Espresso")
                    found = true
                } catch (e1: ClassNotFoundException) {
                    found = try {
                        Class.forName("androidx.test.espresso.Espresso")
                        true
                    } catch (e2: ClassNotFoundException) {
                        false
                    }
                }
                ScreenUtils.runningEspressoTest = AtomicBoolean(found)
            }
            ScreenUtils.runningEspressoTest.get()
        }
        // The result is only logged in this class.
        if (isRunningTest) {
            Logger.debug("HomeActivity", "RUNNING TEST")
        } else {
            Logger.debug("HomeActivity", "NO TEST")
        }

        // Popups
        val interstitialManager = BlendedInterstitialManager.getInstance()
        // Both branches wrap this same callback; which interstitial controller gets the activity
        // depends on the blended timer setting.
        val popupCallback = InterstitialShowCheck(19)
        if (!BlendedInterstitialManager.usesBlendedTimer()) {
            val controller = interstitialManager.config
            // A WeakReference lets the shared manager reach the activity without keeping it from
            // being collected after it is destroyed.
            controller.activityRef = WeakReference(this)
            controller.callback = InterstitialShowCheck(popupCallback, 16)
        } else {
            val blendedController = interstitialManager.refreshManager
            blendedController.activityRef = WeakReference(this)
            blendedController.listener = InterstitialShowCheck(popupCallback, 17)
        }
        ScreenUtils.applyScreenSettings(this)

        ratingPrompt = RatingPrompt()

        // Views Initialization
        coordinatorRoot = findViewById(R.id.coordinatorLayout)!!
        // Layout listeners with codes 0, 1 and 2 are attached to the banner, the search card and
        // the root here.
        coordinatorRoot.addOnLayoutChangeListener(LayoutChangeListener(this, 2))

        topLayer = findViewById(R.id.topLayer)!!
        mapOverlay = findViewById(R.id.mapOverlay)!!
        fromLabel = findViewById(R.id.fromLabel)!!
        toLabel = findViewById(R.id.toLabel)!!
        mapOverlay.setOnClickListener(HomeClickListener(this, 6))

        rootSheetLayer = findViewById(R.id.sheetLayer)!!
        stationSheetLayout = findViewById(R.id.stationSheetLayer)!!
        infoSheetLayout = findViewById(R.id.layoutStationSheetLayout)!!

        searchSheetLayout = findViewById(R.id.searchSheetLayout)!!
        routeSheetLayout = findViewById(R.id.routeSheetLayout)!!
        locationFab = findViewById(R.id.fab)!!
        zoomFab = findViewById(R.id.zoomFab)!!

        searchCard = findViewById(R.id.searchCard)!!
        fromToLabel = findViewById(R.id.fromToText)!!
        searchInput = findViewById(R.id.searchInput)!!
        searchInputLayout = findViewById(R.id.searchInputLayout)!!
        backButton = findViewById(R.id.backBtn)!!
        // Mirrors the back arrow horizontally so it points the other way in right-to-left layouts.
        if (ScreenUtils.isRtl()) backButton.scaleX = -1.0f

        menuButton = findViewById(R.id.menuBtn)!!
        clearRouteButton = findViewById(R.id.clearRouteButton)!!
        swapRouteButton = findViewById(R.id.swapRouteButton)!!
        routeOptionsButton = findViewById(R.id.routeOptionsButton)!!

        val roundedCutoutView: View = findViewById(R.id.roundedCutoutView)!!
        advertLayout = findViewById(R.id.advertLayout)!!

        val bottomLayout: RelativeLayout = findViewById(R.id.newScreenLaunchWrapper)!!
        titleText = findViewById(R.id.titleText)!!
        routeButton = findViewById(R.id.routeButton)!!

        mapAlphaImage = findViewById(R.id.imgDevBlended)!!
        secondaryImage = findViewById(R.id.imgDevPlayStoreLongName)!!
        mapContainer = findViewById(R.id.cardMapContainer)!!
        bottomContainer = findViewById(R.id.activityHomeRelativeLayout)!!
        pinImage = findViewById(R.id.pinImage)!!
        upsellTitle = findViewById(R.id.upsell_title)!!
        upsellSubtitle = findViewById(R.id.upsell_subtitle)!!
        upsellButton = findViewById(R.id.upsell_button)!!
        upsellFooter = findViewById(R.id.upsell_footer)!!
        advertContainer = findViewById(R.id.mwAdvertView)

        toolbarHelper = MetroNetwork(this)

        val isRestored = savedInstanceState != null

        // Navigation Setup
        val navigator = AppActivityHolder()
        // Replaces the shared holder with one around a new navigator, then runs every task that
        // was queued before the holder existed and clears the queue so none run twice.
        AppHolder.Instance = AppHolder(navigator)
        val pendingTasks = AppHolder.pendingTasks
        for (runnable in pendingTasks as ArrayList<Runnable>) {
            runnable.run()
        }
        pendingTasks.clear()
        val holderNavigator = AppHolder.Instance.navigator
        fragmentNavigator = holderNavigator
        // The navigator works through this activity's fragment manager and a main-thread handler,
        // so it must be built anew with each activity instance.
        holderNavigator.fragmentManager = supportFragmentManager
        holderNavigator.handler = Handler(Looper.getMainLooper())

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)!!
        val leftDrawer: NavigationView = findViewById(R.id.left_drawer)!!
        val rightDrawer: NavigationView = findViewById(R.id.right_drawer)!!
        fragmentNavigator.drawerLayout = drawerLayout
        fragmentNavigator.leftDrawer = leftDrawer
        fragmentNavigator.rightDrawer = rightDrawer
        // The navigator gets the drawer layout and both drawers, and this listener reports drawer
        // changes to it.
        drawerLayout.addDrawerListener(DrawerStateListener(fragmentNavigator, drawerLayout))

        searchSheetBehavior = BottomSheetBehavior.from(searchSheetLayout)
        // The search sheet can be hidden; the cast below requires the layout to use the
        // BottomSheetBehaviour subclass, otherwise it throws ClassCastException.
        searchSheetBehavior.isHideable = true
        (searchSheetBehavior as BottomSheetBehaviour<*>).addCallback(SheetCallback(this, 0))
        fragmentNavigator.searchSheet = searchSheetBehavior

        val isHour = DateFormat.is24HourFormat(this)
        Logger.debug("HomeActivity", "is24hour [$isHour]")

        // Route Sheet
        routeSheetBehavior = BottomSheetBehavior.from(routeSheetLayout)
        routeSheetBehavior.isHideable = true
        // Turning off fit-to-contents enables the half-expanded state, whose height comes from the
        // ratio read next.
        routeSheetBehavior.isFitToContents = false
        val routeRatio = TypedValue()
        // The ratio is read as a float resource through TypedValue; BottomSheetBehavior rejects
        // ratios outside the open range 0 to 1 with an IllegalArgumentException.
        resources.getValue(R.dimen.routeHalfExpandedRatio, routeRatio, true)
        routeSheetBehavior.halfExpandedRatio = routeRatio.float
        (routeSheetBehavior as BottomSheetBehaviour<*>).addCallback(SheetCallback(this, 1))
        fragmentNavigator.routeSheet = routeSheetBehavior

        // Station Sheet
        stationSheetBehavior = BottomSheetBehavior.from(stationSheetLayout)
        stationSheetBehavior.isHideable = true
        stationSheetBehavior.isFitToContents = false
        val stationRatio = TypedValue()
        resources.getValue(R.dimen.stationHalfExpandedRatio, stationRatio, true)
        stationSheetBehavior.halfExpandedRatio = stationRatio.float
        (stationSheetBehavior as BottomSheetBehaviour<*>).addCallback(SheetCallback(this, 2))
        fragmentNavigator.stationSheet = stationSheetBehavior

        // Info Sheet
        infoSheetBehavior = BottomSheetBehavior.from(infoSheetLayout)
        val infoBehaviour = infoSheetBehavior as BottomSheetBehaviour<*>
        // The info sheet can't be dragged and isn't made hideable, so only code, such as
        // handleBackPress collapsing it, changes its state.
        infoBehaviour.draggingEnabled = false
        infoBehaviour.addCallback(SheetCallback(this, 3))
        fragmentNavigator.infoSheet = infoSheetBehavior

        // Registers this activity with the navigator, which is how onDrawerOpened and
        // onDrawerClosed get called.
        fragmentNavigator.listeners.add(this)
        routeButton.setOnClickListener(HomeClickListener(this, 0))

        // After recreation, an open search is closed and the soft keyboard hidden; when nothing
        // has focus a new View stands in, and any exception is only printed.
        if (isRestored) {
            if ("search" == fragmentNavigator.currentTag()) fragmentNavigator.closeSearch()
            try {
                val view = currentFocus ?: View(this)
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
                // In this onCreate path viewModel is assigned only further down, so the guard
                // keeps the lateinit property from being read unassigned.
                if (::viewModel.isInitialized) {
                    viewModel.keyboardHeight().value = 0
                }
            } catch (e: Exception) { e.printStackTrace() }
            ScreenUtils.restoreWindowStyle(window)
        }

        // ViewModels
        val viewModelTrace = FirebasePerformance.startTrace("setUpViewModelHomeActivity")
        // ViewModelProvider keeps these instances across configuration changes, which is why
        // routeData can already be set after a rotation.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        routeViewModel = ViewModelProvider(this)[RoutingViewModel::class.java]
        // The network graph (copied from the bundled map on first run) is loaded once per process.
        if (routeViewModel.routeData.value == null) routeViewModel.loadNetwork(applicationContext)
        // Weak references let the navigator reach the view models without keeping them alive
        // itself.
        fragmentNavigator.mainViewModel = WeakReference(viewModel)
        fragmentNavigator.routingViewModel = WeakReference(routeViewModel)

        // Each observer is tied to this activity's lifecycle, so it only gets values while the
        // activity is at least started and is removed on destroy.
        viewModel.selectedStation().observe(this, LiveDataObserver(this, 1))
        routeViewModel.getTargetState().observe(this, LiveDataObserver(this, 6))
        viewModel.searchState().observe(this, LiveDataObserver(this, 7))
        viewModel.mapState().observe(this, LiveDataObserver(this, 8))
        viewModel.layoutChanges().observe(this, LiveDataObserver(this, 9))
        viewModel.statusBarHeight().observe(this, LiveDataObserver(this, 10))
        viewModel.activeFragment().observe(this, LiveDataObserver(this, 11))
        viewModel.keyboardHeight().observe(this, LiveDataObserver(this, 12))
        viewModel.stationSheetOffset().observe(this, LiveDataObserver(this, 13))
        viewModel.stationSheetState().observe(this, LiveDataObserver(this, 14))
        viewModel.routeSheetOffset().observe(this, LiveDataObserver(this, 2))
        viewModel.stationExpandOffset().observe(this, LiveDataObserver(this, 3))
        viewModel.alerts().observe(this, LiveDataObserver(this, 5))
        viewModel.bind(this)
        viewModelTrace.stop()

        // View actions
        val viewActionsTrace = FirebasePerformance.startTrace("initialiseViewActionsHomeActivity")
        // Window insets reaching the map wrapper are handled by HomeCallback code 1; code 0 is
        // used for the sheet layer in onConfigurationChanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.layoutMapLaunchWrapper)!!, HomeCallback(this, 1))
        locationFab.setOnClickListener(ActionClickListener(2))
        zoomFab.setOnClickListener(ActionClickListener(3))

        // Focus changes and typing in the search field go to separate listeners; the text watcher
        // is the shared searchTextWatcher field.
        searchInput.onFocusChangeListener = SearchFocusListener(this)
        searchInput.addTextChangedListener(searchTextWatcher)

        backButton.setOnClickListener(HomeClickListener(this, 1))
        menuButton.setOnClickListener(HomeClickListener(this, 2))
        searchCard.setOnClickListener(HomeClickListener(this, 3))
        searchCard.addOnLayoutChangeListener(LayoutChangeListener(this, 1))
        routeOptionsButton.setOnClickListener(HomeClickListener(this, 4))
        clearRouteButton.setOnClickListener(HomeClickListener(this, 5))
        viewActionsTrace.stop()

        // setSearchMargin reads the status bar height with !!, so that LiveData must already hold
        // a value once the view model is bound.
        setSearchMargin()
        updateFromToHint()

        // The selection observer is attached last among the view setup, after the views its
        // handler can touch already have listeners.
        routeViewModel.getSelection().observe(this, LiveDataObserver(this, 0))
        MapBundleHelper.getInstance()
        val locale = ScreenUtils.localeTag(this)
        // Stores the current locale tag on MapBundleHelper, which getInstance is called on just
        // before.
        MapBundleHelper.locale = locale

        if (!isRestored) {
            // On API levels above 26 the map loads at once; otherwise HomeActionRunnable 13 is
            // posted to the main thread 300 ms later. Nothing is loaded here after recreation.
            if (Build.VERSION.SDK_INT > 26) loadMap()
            else Handler(Looper.getMainLooper()).postDelayed(HomeActionRunnable(this, 13), 300)
        }

        // Initialize Sub-Systems
        SubscriptionHelper.getInstance().activity = this
        SubscriptionManager.getInstance().addListener(billingListener)
        // Starts the subscription purchase flow for the product id from resources on every create,
        // with billingListener already registered to hear the result.
        SubscriptionManager.startPurchase(this, getString(R.string.subscribe_product_id))

        // This is a separate SubscriptionHelper from the shared instance above, kept in
        // ObjectWrapper.instance.
        val subscriptionHelper = SubscriptionHelper()
        subscriptionHelper.activity = this
        ObjectWrapper.instance = ObjectWrapper(subscriptionHelper, 27)
        AppConstants.tag = getString(DivUtils.getCityThemeId())
        DivUtils.analyticsSink = AppHelper(26)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            keyboardObserver = KeyboardObserverLegacy(this, viewModel)
            // Lifecycle observation lets the legacy keyboard observer start and stop with the
            // activity.
            lifecycle.addObserver(keyboardObserver!!)
        }

        intentHandler = DeepLinkHandler()
        // The last argument is false on a fresh launch, when the splash is pending, and true when
        // it isn't; onNewIntent always passes true.
        intentHandler!!.handleIntent(intent, viewModel, routeViewModel, this, !isSplashPending)

        // Debug Info
        val appInstance = FirebaseApp.getInstance()
        val projectId = appInstance.options.projectId
        // Shows a short toast only when the Firebase project id matches one specific value.
        if (projectId != null && projectId == "dev-melvovio") {
            Toast.makeText(this, "firebase project is dev-melvovio", Toast.LENGTH_SHORT).show()
        }

        val popupManager = BlendedInterstitialManager.getInstance()
        val remainingPopups: TextView = findViewById(R.id.remaining_popups)!!
        // The popup manager gets the remaining-popups text view by weak reference, so it can
        // update it without holding the view after the activity goes.
        popupManager.targetView = WeakReference(remainingPopups)

        viewModel.remainingPopups().observe(this, LiveDataObserver(this, 18))

        trace.stop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug("HomeActivity", "onActivityResult")
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A new intent has two roles: while the splash is pending it counts as the splash reveal,
     * otherwise it is handled as a deep link.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.debug("HomeActivity", "onNewIntent")
        if (intentHandler == null) {
            intentHandler = DeepLinkHandler()
        }
        if (isSplashPending) {
            isSplashPending = false
            // Clearing the flag first makes later back presses and resumes behave as normal, and
            // hiding the overlay shows the home views.
            splashOverlay.visibility = View.GONE
            Logger.debug("HomeActivity", "onSplashReveal")
            // In PHASE_5 the sunset screen is shown with the stored bar heights instead of
            // restoring the route selection; those values may still be null.
            if (LocationRequester.phaseManager().currentPhase() == AppPhase.PHASE_5) {
                LocationRequester.phaseManager().showSunset(
                    this,
                    viewModel.statusBarHeight().value,
                    viewModel.navigationBarHeight().value,
                    "sunset"
                )
            } else {
                // The legacy keyboard observer is restarted on its own handler only below API 30
                // and only when the activity is already resumed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                    lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                ) {
                    val legacy = keyboardObserver
                    if (legacy != null) {
                        Logger.debug("KeyboardObserverLegacy", "setKeyboardObserver")
                        legacy.handler.post(UiTaskRunnable(legacy, 0))
                    }
                }
                // The selection must be non-null here. The endpoints are carried into a fresh
                // selection, in priority order from (with the to a link set beside it), then to,
                // then the pending destination. With none of them set, the selection is left
                // unchanged.
                val value = routeViewModel.getSelection().value as RouteSelection
                val selection = RouteSelection()
                if (value.from != null) {
                    selection.from = value.from
                    selection.to = value.to
                    routeViewModel.getSelection().value = selection
                } else if (value.to != null) {
                    selection.to = value.to
                    routeViewModel.getSelection().value = selection
                } else if (viewModel.pendingDestination.value != null) {
                    selection.to = Endpoint(viewModel.pendingDestination.value as String)
                    routeViewModel.getSelection().value = selection
                }
            }
            // Guarded because viewModel is lateinit; HomeActionRunnable 1 runs once the remote
            // config is ready.
            if (::viewModel.isInitialized) {
                ConfigManager.getInstance().whenReady(HomeActionRunnable(this, 1))
            }
        } else {
            // Outside the splash phase, every new intent goes straight to the deep link handler.
            intentHandler!!.handleIntent(intent, viewModel, routeViewModel, this, true)
        }
    }

    override fun onPause() {
        super.onPause()
        val interstitialManager = BlendedInterstitialManager.getInstance()
        Logger.debug("c", "onPause")
        // Only the non-blended controller has a timer cancelled on pause; with the blended timer
        // nothing is stopped here.
        if (!BlendedInterstitialManager.usesBlendedTimer()) {
            val controller = interstitialManager.config
            if (controller != null && controller.timer != null) {
                AdLog.logDebug("n", "onPause")
                controller.timer.cancel()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("HomeActivity", "onResume")
        Logger.debug("HomeActivity", "onResume BillingHandler state is " + SubscriptionManager.getInstance().state)
        // Billing back in STATE_NONE means the connection is down, so the listener is registered
        // again and the purchase flow restarted; any other state leaves it alone.
        if (SubscriptionManager.getInstance().state == RequestState.STATE_NONE) {
            SubscriptionManager.getInstance().addListener(billingListener)
            SubscriptionManager.startPurchase(this, getString(R.string.subscribe_product_id))
        }
        Logger.debug("HomeActivity", "resumeInterstitialRefreshManager")
        SubscriptionManager.getInstance()
        // Ad refresh work is queued only for users without a subscription, and only once the
        // remote config is ready.
        if (!Analytics.isSubscribed()) {
            BlendedInterstitialManager.getInstance()
            val listener = adsListener
            if (!BlendedInterstitialManager.usesBlendedTimer()) {
                ConfigManager.getInstance().whenReady(PostRunnable(6))
            } else {
                ConfigManager.getInstance().whenReady(AdRefreshOrLinkRunnable(10, this, listener))
            }
        }
        // HomeActionRunnable 2 waits until the splash is gone, while HomeActionRunnable 0 is
        // queued on every resume.
        if (!isSplashPending) {
            ConfigManager.getInstance().whenReady(HomeActionRunnable(this, 2))
        }
        ConfigManager.getInstance().whenReady(HomeActionRunnable(this, 0))
        updateTitle()
        // HomeActionRunnable 5 runs two seconds after each resume on the main looper; nothing
        // cancels it if the activity pauses first.
        Handler(Looper.getMainLooper()).postDelayed(HomeActionRunnable(this, 5), 2000L)
    }

    override fun onStart() {
        super.onStart()
        try {
            val sharedPreferences = getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Counts every start, including returns from the background, not only cold launches;
            // apply writes the change asynchronously.
            editor.putLong("numberOfSessions", sharedPreferences.getLong("numberOfSessions", 0L) + 1L)
            editor.apply()
        } catch (e: Exception) {
            // Session counting is best effort
        }
    }

    fun updateAdBanner() {
        // 1. Initial Checks and Setup
        Logger.debug("HomeActivity", "setUpAdBannerAndCheckInterstitial")

        // Returns early on a destroyed activity so no ads or listeners are attached to a dead
        // window.
        if (isDestroyed) return

        // 2. Status Checks
        SubscriptionManager.getInstance()
        val isVip = Analytics.isSubscribed()

        // 3. Banner Setup
        if (!isVip) {
            Logger.debug("HomeActivity", "setUpAdBannerAndCheckInterstitial init banner")

            // The banner is wired up only for non-subscribers, and updateSubscriptionUpsell only
            // acts when AdvertisingManager reports ads removed.
            bannerAdView.addOnLayoutChangeListener(layoutChangeListener)

            updateSubscriptionUpsell()
        }

        // 4. Advertising Core Init
        if (AdvertisingManager.instance == null) {
            AdvertisingManager.instance = AdvertisingManager()
        }
        val advertMngr = AdvertisingManager.instance
        advertMngr.attachToActivity(this)

        // 5. Subscription Listener
        Logger.debug("a", "listenForRemoveAds")
        // Stored statically so AdvertisingManager can call back into this activity when ads are
        // removed.
        AdvertisingManager.homeActivity = this

        // 6. VIP state + Notifications
        if (isVip) {
            Logger.debug("HomeActivity", "setUpAdBannerAndCheckInterstitial is vip")
            // A subscriber has ads removed on both the manager and the activity; the banner height
            // becomes 0 and the advert container takes the navigation bar height.
            AdvertisingManager.notifyAdsRemoved()
            onAdsRemoved()
            ScreenUtils.restoreWindowStyle(window)

        } else {
            Logger.debug("HomeActivity", "setUpAdBannerAndCheckInterstitial not vip")

            ScreenUtils.restoreWindowStyle(window)
            updateAdvertMargin()
        }

        // A pending push notification takes priority: it is executed and no interstitial is
        // checked on this call.
        if (PushNotifier.getInstance().pending) {
            Logger.debug("HomeActivity", "setUpAdBannerAndCheckInterstitial notification pending, execute")
            PushNotifier.getInstance().execute(this)
        } else if (!isVip) {
            // 7. Interstitial Logic
            Logger.debug("HomeActivity", "setUpAdBannerAndCheckInterstitial check for interstitial")

            if (!BlendedInterstitialManager.usesBlendedTimer()) {
                // Legacy Logic (usesBlendedTimerInterstitial = false)
                BlendedInterstitialManager.getInstance() // Ensure instance created
                Logger.debug("c", "setupAdvertising we would like to check if we can show an interstitial")

                // isLoading gates the legacy flow: it is set before the campaign task is queued,
                // so a second call during that time only logs that the interstitial is counting
                // down.
                if (!BlendedInterstitialManager.getInstance().isLoading) {
                    BlendedInterstitialManager.getInstance().isLoading = true

                    Logger.debug("c", "setupAdvertising try to show interstitial campaign if allowed")

                    // Converts the backoff from milliseconds to whole seconds, for example 90,000
                    // ms becomes 90; toIntExact throws ArithmeticException if the result doesn't
                    // fit in an Int.
                    val secondsToMilliseconds = Math.toIntExact(RefreshManager.getAdBackoffMillis() / 1000)

                    AdLog.info("o", "setInterstitialBackOffSeconds = $secondsToMilliseconds")
                    AdLog.logDebug("n", "setInterstitialBackOffDelay [$secondsToMilliseconds]")

                    // Retrieve Config Keys
                    var adBannerKey = (ConfigManager.getInstance().remoteConfig as FirebaseRemoteConfig).getString("ad_admob_banner_id")
                    // When adaptive banners are enabled in remote config, the adaptive banner id
                    // replaces the plain one before it is stored in AdIdConfig.
                    if ((ConfigManager.getInstance().remoteConfig as FirebaseRemoteConfig).getBoolean("ad_adaptive_banners_enabled")) {
                        adBannerKey = (ConfigManager.getInstance().remoteConfig as FirebaseRemoteConfig).getString("ad_admob_adaptive_banner_id")
                    }
                    // The interstitial id is only logged here; only the banner id is stored.
                    val adInterstitialKey = (ConfigManager.getInstance().remoteConfig as FirebaseRemoteConfig).getString("ad_admob_interstitial_id")

                    AdLog.info("o", "setAdmobKeys banner = $adBannerKey")
                    AdLog.info("o", "setAdmobKeys interstitial = $adInterstitialKey")
                    AdLog.logDebug("n", "setAdmobKeys banner[$adBannerKey] interstitial[$adInterstitialKey]")

                    AdIdConfig.admobBannerId = adBannerKey

                    // The campaign manager is created lazily on first use and then reused.
                    if (CampaignManager.instance == null) {
                        CampaignManager.instance = CampaignManager()
                    }

                    val campaignMngr: CampaignManager = CampaignManager.instance
                    val advertisingMngr = BlendedInterstitialManager.getInstance()

                    AdLog.logDebug("l", "showCampaignIfAllowed")
                    AdLog.info("l", "showCampaignIfAllowed")

                    val showCampaignTask = ShowCampaignTask(campaignMngr, this, advertisingMngr, 0)
                    // The campaign check runs on the campaign manager's executor rather than on
                    // the main thread.
                    CampaignManager.executor.execute(showCampaignTask)

                    // Starts a 10-second countdown with 1-second ticks; the last argument selects
                    // the legacy flow here and the blended flow below.
                    InterstitialRestrictionTimer(10000L, 1000L, 1).start()
                } else {
                    Logger.debug("c", "setupAdvertising interstitial in countdown")
                }

            } else {
                // Blended Logic (usesBlendedTimerInterstitial = true)
                BlendedInterstitialManager.getInstance() // Ensure instance created

                // The blended branch checks isLoading but doesn't set it, so any change to that
                // flag must come from the blended task or the timer.
                if (!BlendedInterstitialManager.getInstance().isLoading) {
                    Logger.debug("c", "setupAdvertising try to show interstitial campaign if allowed")

                    val blendedAdMngr: BlendedAdManager = BlendedAdManager.getInstance()
                    BlendedInterstitialManager.getInstance()

                    AdLog.logDebug("f", "showCampaignIfAllowed")

                    val blendedShowTask = BlendedShowTask(1, blendedAdMngr, this)
                    BlendedAdManager.executor.execute(blendedShowTask)

                    InterstitialRestrictionTimer(10000L, 1000L, 0).start()

                } else {
                    Logger.debug("c", "setupAdvertising interstitial in countdown")
                }
            }
        }
    }

    fun updateBottomFragment() {
        // While a step-through page is active, selection changes don't swap the bottom page.
        if ((viewModel.activeFragment().value == "stepthrough")) return
        Logger.debug("HomeActivity", "updateBottomFragment")
        // The selection is expected to be set; the !! throws if it is null.
        val selection = routeViewModel.getSelection().value!!
        // Both endpoints set opens the route results, one endpoint opens station information, and
        // neither clears the bottom page and may start the rating countdown.
        if (selection.from != null && selection.to != null) {
            Logger.debug("HomeActivity", "updateBottomFragment from and to both not null")

            Analytics.logEvent("route_planner_opened")
            val navigator = fragmentNavigator
            Logger.debug("g", "openRoutePlannerBottom")
            val routeFragment = RouteResultsFragment()
            if ("route" != navigator.currentTag()) {
                navigator.showFragment(routeFragment, DrawerPosition.BOTTOM, "route", 0, 0, 0, 0, null)
            } else {
                // Pop every stacked route page before showing the new one
                while ("route" == navigator.currentTag()) {
                    Logger.debug("g", "openRoutePlannerBottom route pop to replace")
                    navigator.fragmentManager.popBackStackImmediate()
                    navigator.popLast()
                }
                navigator.showFragment(routeFragment, DrawerPosition.BOTTOM, "route", 0, 0, 0, 0, null)
            }
            // Opening a route or a station counts as an interaction and cancels a running rating
            // countdown.
            hideCountdown()
        } else if (selection.from == null && selection.to == null) {
            // With no endpoints the last page is dropped and the user is back on the map, which is
            // when the rating countdown may start.
            fragmentNavigator.popLast()
            startRatingCountdown()
        } else {
            Logger.debug("HomeActivity", "updateBottomFragment from or to null")
            val navigator = fragmentNavigator
            Logger.debug("g", "openStationInformationBottom")
            val stationFragment = StationFragment()
            // A route page on top is closed through closeSearch before the station page is shown.
            if ("route" == navigator.currentTag()) {
                navigator.closeSearch()
            }
            // A station page already on top is reused; only the station sheet is shown again.
            if ("station" != navigator.currentTag()) {
                navigator.showFragment(stationFragment, DrawerPosition.BOTTOM, "station", 0, 0, 0, 0, null)
            }
            navigator.showStationSheet()
            hideCountdown()
            Logger.debug(
                "HomeActivity",
                "updateBottomFragment station sheet = ${stationSheetBehavior.state}, peek = ${stationSheetBehavior.peekHeight}"
            )
        }
    }

    // Notifications from Navigator

    fun updateSubscriptionUpsell() {
        Logger.debug("HomeActivity", "updateSubscriptionUpsell")
        // Only acts after ads were removed, when the window style is applied again.
        if (AdvertisingManager.adsRemoved) {
            Logger.debug("HomeActivity", "updateSubscriptionUpsell remove")
            ScreenUtils.applyWindowStyle(window)
        }
    }
    // MARK: - UI Updates

    fun updateTopHeight() {
        val x = viewModel.routeSheetOffset().value ?: 0.0f
        val e = viewModel.stationSheetOffset().value ?: 0.0f
        // The higher of the two sheet offsets decides, with a missing offset read as 0.
        val h = max(x, e)

        // Below 0.8 the bar stays in place; the reset also undoes a partial move left from an
        // earlier slide.
        if (h < 0.8f) {
            topLayer.translationY = 0f
            return
        }

        // From 0.8 to 1 the bar slides up by a growing share of the status bar plus its own
        // height: at 0.9 the share is 1 - (0.1 × 5) = 0.5, and at 1.0 the whole height.
        viewModel.statusBarHeight().value?.let { f ->
            topLayer.translationY = (1f - (1f - h) * 5f) * -(f + topLayer.height)
        }
    }


    fun updateAdvertMargin() {
        Logger.debug("HomeActivity", "updateAdvertMargin")
        // Missing heights count as 0, so an unknown navigation bar leaves the container height
        // unchanged.
        val navigationHeight = viewModel.navigationBarHeight().value ?: 0
        val keyboardHeight = viewModel.keyboardHeight().value ?: 0

        // The advert container is sized to the navigation bar height so the banner sits above the
        // bar.
        if (navigationHeight > 0) {
            val lp = advertContainer!!.layoutParams as LinearLayout.LayoutParams?
            lp?.let {
                it.height = navigationHeight
                advertContainer!!.layoutParams = it
            }
        }

        Logger.debug("HomeActivity", "updateAdvertMargin keyboardHeight[$keyboardHeight] navigationHeight[$navigationHeight]")

        SubscriptionManager.getInstance()
        // A subscriber with the keyboard open gets a bottom margin of 0; this is the case where
        // the subscription started during the session.
        if (Analytics.isSubscribed() && keyboardHeight != 0) {
            SubscriptionManager.getInstance()
            if (Analytics.isSubscribed()) {
                Logger.debug("HomeActivity", "updateAdvertMargin Set keyboard margin to zero as user has now subscribed mid session")
                val advertLp = advertLayout.layoutParams as RelativeLayout.LayoutParams?
                advertLp?.let {
                    it.bottomMargin = 0
                    advertLayout.layoutParams = it
                }
            }
        } else {
            // On API levels above 29 the navigation bar height is taken off the keyboard height;
            // for example 900 px of keyboard and 120 px of bar gives 780, and a negative result is
            // clamped to 0.
            var margin = keyboardHeight
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                margin -= navigationHeight
            }
            Logger.debug("HomeActivity", "updateAdvertMargin Set keyboard margin to [$margin]")
            val clampedMargin = max(0, margin)

            val nowMillis = System.currentTimeMillis()
            // Below API 30, a zero margin arriving within 30 ms of the last update is ignored but
            // still refreshes the timestamp, so a run of quick zero updates is dropped in full.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && nowMillis - lastAdvertUpdateTime < 30 && clampedMargin == 0) {
                Logger.debug("HomeActivity", "updateAdvertMargin Set keyboard margin IGNORED, < 30")
                lastAdvertUpdateTime = nowMillis
                return
            }
            lastAdvertUpdateTime = nowMillis

            val advertLp = advertLayout.layoutParams as RelativeLayout.LayoutParams?
            advertLp?.let {
                it.bottomMargin = clampedMargin
                advertLayout.layoutParams = it
            }
        }
        Logger.debug("HomeActivity", "updateAdvertMargin [$navigationHeight][$keyboardHeight]")
    }

    fun setSearchMargin() {
        val searchMarginTrace = FirebasePerformance.startTrace("setSearchMarginHomeActivity")
        Logger.debug("HomeActivity", "setSearchMargin ${viewModel.statusBarHeight().value}")
        val helper = toolbarHelper
        if (helper != null) {
            // The status bar height must be set here because of !!; the toolbar's top padding is
            // set to it and the other paddings are kept.
            val statusBarHeight = viewModel.statusBarHeight().value!!
            val toolbarView: View = helper.preferencesReadyDep as Toolbar
            toolbarView.setPadding(toolbarView.paddingStart, statusBarHeight, toolbarView.paddingEnd, toolbarView.paddingBottom)
        }

        // The search card's top margin is the status bar height plus the search_bar_margin
        // dimension, for example 80 px + 16 px = 96 px.
        val lp = searchCard.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(
            lp.marginStart,
            (viewModel.statusBarHeight().value!!.toFloat() + resources.getDimension(R.dimen.search_bar_margin)).toInt(),
            lp.marginEnd,
            lp.bottomMargin
        )
        searchCard.layoutParams = lp
        searchMarginTrace.stop()
    }

    fun updateTitle() {
        val mode = viewModel.activeFragment().value
        // Despite its name this only toggles the map overlay: it is visible when no fragment is
        // active or the map is, and gone for any other page.
        if (mode != null && "map" != mode) {
            mapOverlay.visibility = View.GONE
        } else {
            mapOverlay.visibility = View.VISIBLE
        }
    }

    fun updateFromToHint() {
        // Any target state other than FROM, including null, shows the "to" label and hint.
        if (routeViewModel.getTargetState().value == RoutingViewModel.Direction.FROM) {
            fromToLabel.setText(R.string.search_from)
            searchInputLayout.hint = getString(R.string.search_from)
        } else {
            fromToLabel.setText(R.string.search_to)
            searchInputLayout.hint = getString(R.string.search_to)
        }
    }

    fun setSearchVisibility(visibility: Int) {
        // Does nothing when the button already has the requested visibility, so repeated calls
        // don't restart the animations.
        if (backButton.visibility == visibility) return
        if (visibility == View.VISIBLE) {
            backButton.visibility = visibility
            // When showing, the label starts one button width to the left and slides back to 0,
            // making room for the button as it fades in.
            fromToLabel.translationX = -(backButton.width.toFloat())
        }
        // FadeListener receives the target visibility at the end of the 300 ms fade, while the
        // label slides over the same 300 ms.
        backButton.animate().alpha(if (visibility == View.GONE) 0.0f else 1.0f).setDuration(300)
            .setListener(FadeListener(this, visibility))

        val x = if (visibility != View.VISIBLE) -(backButton.width.toFloat()) else 0.0f
        fromToLabel.animate().translationX(x).setDuration(300)
            .setListener(null).start()
    }

    // Navigation & Helpers
    fun updateBackCallback() {
        // The callback is enabled, and so takes back presses, while either drawer is open or a
        // page other than the map is active; otherwise back falls through to the default handling
        // of the dispatcher.
        backPressedCallback.isEnabled = fragmentNavigator.drawerLayout!!.isDrawerOpen(fragmentNavigator.leftDrawer!!) ||
                fragmentNavigator.drawerLayout!!.isDrawerOpen(fragmentNavigator.rightDrawer!!) ||
                (viewModel.activeFragment().value != null && !(viewModel.activeFragment().value == "map"))
    }

    fun onAdsRemoved() {
        Logger.debug("HomeActivity", "onAdsRemoved")
        // A banner height of 0 lets layouts that observe it drop the space kept for the banner.
        viewModel.bannerHeight().value = 0
        ScreenUtils.applyWindowStyle(window)
        val layoutParams = advertContainer!!.layoutParams as LinearLayout.LayoutParams
        // The navigation bar height must be set, because of !!; the advert container keeps only
        // that height so the content stays clear of the bar.
        layoutParams.height = viewModel.navigationBarHeight().value!!
        advertContainer!!.layoutParams = layoutParams
    }

    fun loadMap() {
        Logger.debug("HomeActivity", "loadMap")
        try {
            // Order matters: the navigator is reset, the map shown, then the settings page in the
            // right drawer, the home page in the left and the search page, before the bottom page
            // is chosen from the selection.
            fragmentNavigator.reset()
            fragmentNavigator.showMap()
            fragmentNavigator.showFragment(SettingsFragment(), DrawerPosition.RIGHT, null, 0, 0, 0, 0, null)
            fragmentNavigator.showFragment(HomeFragment(), DrawerPosition.LEFT, null, 0, 0, 0, 0, null)
            fragmentNavigator.showFragment(SearchFragment(), DrawerPosition.SEARCH, null, 0, 0, 0, 0, null)
            updateBottomFragment()
            // The map redraw is posted 200 ms later on the looper of the calling thread;
            // Looper.myLooper() throws through !! on a thread without a looper.
            Handler(Looper.myLooper()!!).postDelayed(HomeActionRunnable(this, 6), 200)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                // On failure, the activity registers for screen on and off broadcasts through the
                // shared receiver, adding its listener under the receiver's lock.
                val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                if (ScreenReceiver.instance == null) {
                    ScreenReceiver.instance = ScreenReceiver()
                }
                val receiver = ScreenReceiver.instance
                val listener = splashRevealReceiver
                synchronized(receiver) {
                    receiver.listeners.add(listener)
                }
                registerReceiver(receiver, filter)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.debug("HomeActivity", "new config = $newConfig")
        Logger.debug("HomeActivity", "new conf multi window = $isInMultiWindowMode")
        // In multi-window mode the window style is left unchanged.
        if (!isInMultiWindowMode) {
            ScreenUtils.restoreWindowStyle(window)
        }
        // The sheet layer's insets listener is replaced only once the view model exists, since its
        // handler may read it.
        if (::viewModel.isInitialized) {
            ViewCompat.setOnApplyWindowInsetsListener(rootSheetLayer, HomeCallback(this, 0))
        }
    }

    override fun onShow(dialogInterface: DialogInterface) {
        Logger.debug("HomeActivity", "onShow, pause ads")
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        Logger.debug("HomeActivity", "onDismiss, resume ads")
    }

    fun handleBackPress() {
        Logger.debug("HomeActivity", "onBackPressed")
        // Requires toolbarHelper to be set; a visible page overlay is hidden first and nothing
        // else happens on that press.
        val overlay = toolbarHelper!!.container as View
        if (overlay.visibility == View.VISIBLE) {
            overlay.visibility = View.GONE
        } else if (isSplashPending) {
            // While the splash is pending, back closes the activity.
            finish()
        } else {
            // Every other back press clears the search text first, which also runs the search text
            // watcher.
            searchInput.setText("")
            val navigator = fragmentNavigator
            Logger.debug("g", "navigateBack")
            Logger.debug("g", "navigateBack backstack count [" + navigator.fragmentManager.backStackEntryCount + "]")
            val dismissing = navigator.dismissing
            // Starts as "search" so that an ignored press, while a dismissal is running, still
            // logs a tag.
            var resultTag: String? = "search"
            if (dismissing) {
                Logger.debug("g", "navigateBack search already dismissing, so ignore")
            } else {
                val drawerLayout = navigator.drawerLayout
                // In the right drawer, back closes the drawer unless the top page is the about,
                // subscription or debug page; then that page is popped and the drawer stays open.
                if (drawerLayout != null && drawerLayout.isDrawerOpen(navigator.rightDrawer!!)) {
                    if ("abouturl" != navigator.currentTag() && "subscription" != navigator.currentTag() &&
                        "debug" != navigator.currentTag()
                    ) {
                        navigator.drawerLayout!!.closeDrawer(navigator.rightDrawer!!)
                        resultTag = null
                    } else {
                        resultTag = navigator.currentTag()
                        navigator.fragmentManager.popBackStackImmediate()
                    }
                    Logger.debug("g", "navigateBack within right drawer")
                } else {
                    val drawer = navigator.drawerLayout
                    // In the left drawer, the shortcut search and remote PDF pages are popped; any
                    // other page closes the drawer.
                    if (drawer != null && drawer.isDrawerOpen(navigator.leftDrawer!!)) {
                        if ("shortcutSearch" != navigator.currentTag() && "remotePdf" != navigator.currentTag()) {
                            navigator.drawerLayout!!.closeDrawer(navigator.leftDrawer!!)
                            resultTag = null
                        } else {
                            resultTag = navigator.currentTag()
                            navigator.fragmentManager.popBackStackImmediate()
                        }
                        Logger.debug("g", "navigateBack within left drawer")
                    } else {
                        val infoSheet = navigator.infoSheet
                        // An expanded info sheet is collapsed, and the dismissing flag blocks
                        // further presses until the SheetCallback attached here, which gets the
                        // navigator, handles the end of the collapse.
                        if (infoSheet != null && infoSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                            Logger.debug("g", "navigateBack popped search")
                            navigator.dismissing = true
                            (navigator.infoSheet as BottomSheetBehaviour<*>).addCallback(SheetCallback(navigator))
                            Logger.debug("g", "navigateBack start search collapse")
                            navigator.infoSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
                        } else {
                            val stationSheet = navigator.stationSheet
                            // In western cities, an expanded station sheet drops to half-expanded
                            // instead of closing the page.
                            if (stationSheet != null && stationSheet.state == BottomSheetBehavior.STATE_EXPANDED &&
                                DivUtils.isWesternCity()
                            ) {
                                Logger.debug("g", "close station info")
                                navigator.stationSheet!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                                resultTag = null
                            } else {
                                val routeSheet = navigator.routeSheet
                                // With no route sheet or one that isn't expanded, the top page is
                                // popped and its tag decides what is cleared; an expanded route
                                // sheet only drops to half-expanded.
                                if (routeSheet == null || routeSheet.state != BottomSheetBehavior.STATE_EXPANDED) {
                                    for (i in 0 until navigator.fragmentManager.backStackEntryCount) {
                                        Logger.debug(
                                            "g",
                                            newBuilderIntString(i, "backstack [", "] is [")
                                                .append(navigator.fragmentManager.getBackStackEntryAt(i).name)
                                                .append("]").toString()
                                        )
                                    }
                                    resultTag = navigator.currentTag()
                                    Logger.debug("g", "top fragment = $resultTag")
                                    navigator.fragmentManager.popBackStackImmediate()
                                    // Popping a route clears the points list and the endpoint
                                    // named by the current target state, which fires the selection
                                    // observer.
                                    if ("route" == resultTag) {
                                        Logger.debug("g", "popped route")
                                        val routing = navigator.routingViewModel.get() as RoutingViewModel
                                        val main = navigator.mainViewModel.get()
                                        Logger.debug("b", "clearSelectedFromOrTo")
                                        routing.getPoints().value = ArrayList()
                                        routing.clearPoint(main as MainViewModel, routing.getTargetState().value!!)
                                    } else if ("station" == resultTag) {
                                        Logger.debug("g", "popped station info")
                                        (navigator.routingViewModel.get() as RoutingViewModel).resetSelection()
                                    } else if ("stepthrough" == resultTag) {
                                        Logger.debug("g", "popped step thru")
                                        // Leaving step-through with both endpoints set moves the
                                        // map focus back to the selection and shows the route
                                        // sheet again.
                                        if ((navigator.routingViewModel.get() as RoutingViewModel).getSelection().value?.from != null &&
                                            (navigator.routingViewModel.get() as RoutingViewModel).getSelection().value?.to != null
                                        ) {
                                            (navigator.mainViewModel.get() as MainViewModel).mapFocus().value =
                                                (navigator.routingViewModel.get() as RoutingViewModel).getSelection().value
                                            navigator.showRouteSheet()
                                        }
                                    }
                                } else {
                                    Logger.debug("g", "close route info")
                                    navigator.routeSheet!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                                    resultTag = null
                                }
                            }
                        }
                    }
                }
                // After any branch, the active fragment is synced to the navigator's new top tag,
                // which drives updateTitle and updateBackCallback through the observers.
                val mainRef = navigator.mainViewModel
                if (mainRef != null && mainRef.get() != null) {
                    Logger.debug("g", "set active fragment [" + navigator.currentTag() + "]")
                    (navigator.mainViewModel.get() as MainViewModel).activeFragment().value = navigator.currentTag()
                }
                Logger.debug("g", "backstack count [" + navigator.fragmentManager.backStackEntryCount + "]")
            }
            Logger.debug("HomeActivity", "onBackPressed popped $resultTag")
        }
    }

    override fun onDrawerClosed(drawerEvent: DrawerEvent) {
        Logger.debug("HomeActivity", "onDrawerClosed")
        // Closing a drawer counts as a minor interaction for the interstitial logic, opening one
        // as a major one.
        BlendedInterstitialManager.triggerInterstitial(
            this,
            InteractionType.MINOR_INTERACTION,
            BlendedInterstitialManager.getInstance()
        )
        ScreenUtils.restoreWindowStyle(window)
        updateSubscriptionUpsell()
        // Back on the map, the rating countdown may start; opening a drawer cancels it through
        // hideCountdown.
        startRatingCountdown()
        // Refreshed on both open and close, so back closes a drawer while one is open.
        updateBackCallback()
    }

    override fun onDrawerOpened(drawerEvent: DrawerEvent) {
        Logger.debug("HomeActivity", "onDrawerOpened")
        BlendedInterstitialManager.triggerInterstitial(
            this,
            InteractionType.MAJOR_INTERACTION,
            BlendedInterstitialManager.getInstance()
        )
        updateSubscriptionUpsell()
        hideCountdown()
        updateBackCallback()
    }

    fun hideCountdown() {
        val prompt = ratingPrompt
        // Only a prompt whose route card has been seen and that has a countdown is cancelled; the
        // countdown object stays on the prompt.
        if (prompt.hasSeenRouteCard && prompt.countdown != null) {
            Logger.debug("b", "onInteractionThatCancelsRatingCountdown")
            val countdown = prompt.countdown
            countdown!!.cancel()
        }
    }

    fun startRatingCountdown() {
        val prompt = ratingPrompt
        // Nothing starts until the route card has been seen.
        if (prompt.hasSeenRouteCard) {
            Logger.debug("b", "onReturnToMap and has seen route card")
            // Only prompt when ten days have passed and the user has not rated yet
            if (getSharedPreferences("RatingPrefs", Context.MODE_PRIVATE).getLong("lastRatingDateTime", 0L) + 864000000L <
                System.currentTimeMillis() &&
                !getSharedPreferences("RatingPrefs", Context.MODE_PRIVATE).getBoolean("userHasRated", false)
            ) {
                // 864,000,000 ms is 10 × 86,400,000 ms; an unset date reads as 0 and so passes the
                // check. The countdown holds the activity only weakly, so it can't keep a
                // destroyed activity alive.
                val reference = WeakReference(this)
                prompt.countdown = RatingCountdown(prompt, reference).start()
            } else {
                Logger.warn("b", "rating prompt shown in previous 10 days, ignoring")
            }
        }
    }

}
