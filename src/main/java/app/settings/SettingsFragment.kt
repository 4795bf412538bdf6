/*
 * Drives a settings screen shown in a drawer. onCreateView inflates the layout, gives each button
 * a ClickListener carrying this fragment and an integer id, and subscribes to PremiumHelper's
 * purchase state, keeping the Rx disposable in pendingListeners so onDestroyView can dispose it.
 * refreshScreen sets the map-version text and the privacy-options button, then calls
 * updateButtonVisibility to choose between the upgrade and manage buttons. These run on resume and
 * when the right drawer opens. The view fields and viewModel are nullable and are assigned in
 * onCreateView, and the methods dereference them with !!, so none may run before the view exists.
 */
package app.settings

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import analytics.Analytics
import app.city.City
import app.util.ScreenUtils
import app.config.MapBundleHelper
import core.AppHolder
import core.AppLog
import drawer.DrawerEvent
import drawer.DrawerListener
import app.home.SwitchingTouchListener
import app.interstitial.DispatchTask
import app.subscription.Logger
import app.map.AppConfig
import app.notification.NotificationParams
import config.ConfigManager
import app.route.ScrollTopLayoutListener
import app.routing.MainViewModel
import app.subscription.SubscriptionManager
import app.toggles.CheckedChangeHandler
import app.ui.LocalizedStringsManager
import app.ui.actions.ScreenObserver
import app.widgets.LongPressListener
import app.widgets.TextBinding
import com.android.billingclient.api.Purchase
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.zipoapps.premiumhelper.PremiumHelper
import kotlinx.coroutines.reactive.asPublisher
import premiumui.ButtonController
import com.melvovio.analytics.AnalyticsManager
import com.melvovio.isubway.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Calendar
import kotlin.coroutines.EmptyCoroutineContext

class SettingsFragment : Fragment(), DrawerListener, ButtonController {
    /**
     * Taken from the activity in onCreateView, so it is shared with other fragments of that
     * activity; methods use it with !! and fail if called earlier.
     */
    var viewModel: MainViewModel? = null
    var scrollView: ScrollView? = null
    var scrollTopButton: FloatingActionButton? = null
    var feedbackFab: FloatingActionButton? = null
    var upgradeButton: Button? = null
    var privacyButton: Button? = null
    var manageButton: Button? = null
    var regionText: TextView? = null
    var privacyOptionsButton: MaterialButton? = null
    var drawerState: Int = 0
    /**
     * Holds subscriptions made in onCreateView; onDestroyView disposes and clears them, so each
     * new view starts with an empty list.
     */
    val pendingListeners = ArrayList<Disposable>()

    override fun onDrawerClosed(drawer: DrawerEvent?) {
        Logger.log(TAG, "onDrawerClosed")

        // Only the right drawer matters here: system bar styling is reapplied when it closes, and
        // when it opens the screen is refreshed first.
        if (drawer == DrawerEvent.RIGHT) {
            ScreenUtils.updateSystemBars(getActivity()!!.getWindow())
        }
    }

    override fun onDrawerOpened(drawer: DrawerEvent?) {
        Logger.log(TAG, "onDrawerOpened")

        // Opening either drawer resets the location state to UNDEFINED, before the right-drawer
        // check.
        viewModel!!.locationState.setValue(MainViewModel.LocationState.UNDEFINED)

        if (drawer == DrawerEvent.RIGHT) {
            refreshScreen()
            resources
            ScreenUtils.updateSystemBars(getActivity()!!.getWindow())
        }
    }

    fun layoutButtons() {
        // Returns early when detached, because resources throws on a fragment that is not
        // attached.
        if (activity == null) return
        if (!isAdded) return

        val layoutParamsBack =
            scrollTopButton!!.layoutParams as RelativeLayout.LayoutParams
        Logger.log(TAG, "back height = " + scrollTopButton!!.height)

        // The top margin is status bar height + topMarginBack + half the navigation bar − half the
        // button height. Example: status 24, topMarginBack 16, nav 48, button 40 gives 24+16+24−20
        // = 44 px. Before the first layout the height reads 0, so the button sits half a button
        // lower.
        layoutParamsBack.setMargins(
            layoutParamsBack.marginStart,
            viewModel!!.statusBarHeight().value!! + resources.getDimensionPixelSize(R.dimen.topMarginBack) + viewModel!!.navigationBarHeight().value!! / 2 - scrollTopButton!!.height / 2,
            layoutParamsBack.marginEnd,
            0
        )

        scrollTopButton!!.setLayoutParams(layoutParamsBack)

        val layoutParamsFeedback =
            feedbackFab!!.layoutParams as RelativeLayout.LayoutParams

        // Same base offset without the navigation-bar and height terms, so both buttons get the
        // same top margin only when half the nav bar equals half the scroll-top button's height.
        layoutParamsFeedback.setMargins(
            layoutParamsFeedback.marginStart,
            viewModel!!.statusBarHeight().value!! + resources.getDimensionPixelSize(R.dimen.topMarginBack),
            layoutParamsFeedback.marginEnd,
            0
        )

        feedbackFab!!.setLayoutParams(layoutParamsFeedback)
    }

    fun refreshScreen() {
        if (getActivity() == null) {
            return
        }
        Logger.log(TAG, "refreshScreen [" + MapBundleHelper.getMapVersionString(this.activity) + "]")
        // regionText is assigned near the end of onCreateView, so this must not run before the
        // view exists; onResume comes after that.
        regionText!!.setText(
            getString(
                R.string.s_region,
                MapBundleHelper.getMapVersionString(getActivity())
            )
        )
        // Outside the EEA check the button is hidden without asking the consent information at
        // all.
        if (Analytics.isEeaRegion()) {
            val consentInformation = UserMessagingPlatform.getConsentInformation(requireContext())

            // Show privacy options button in Settings screen only if required by consent provider in current region.
            if (consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                privacyOptionsButton!!.setVisibility(View.VISIBLE)
            } else {
                privacyOptionsButton!!.setVisibility(View.GONE)
            }
        } else {
            privacyOptionsButton!!.setVisibility(View.GONE)
        }
        updateButtonVisibility()
    }

    override fun updateButtonVisibility() {
        if (activity == null) return

        SubscriptionManager.getInstance()
        // Whether the user is subscribed comes from Analytics.isSubscribed, not from the purchase
        // list scanned below.
        val hasPurchase = Analytics.isSubscribed()

        if (hasPurchase) {
            var manageIsVisible = false

            // The flag is set for a subscription sku, or for any sku while isSubscribed() returns true. A
            // purchase with an empty product list never sets it.
            for (purchase in SubscriptionManager.getInstance().purchases as List<Purchase>) {
                val products = purchase.products

                for (sku in products) {
                    if (SubscriptionManager.isSubscriptionSku(sku)
                        || (!SubscriptionManager.isSubscriptionSku(sku) && Analytics.isSubscribed())
                    ) {
                        manageIsVisible = true
                    }
                }
            }

            // With a purchase the upgrade button is hidden either way; only the manage button
            // depends on the scan.
            if (manageIsVisible) {
                manageButton!!.setVisibility(View.VISIBLE)
                upgradeButton!!.setVisibility(View.GONE)
            } else {
                manageButton!!.setVisibility(View.GONE)
                upgradeButton!!.setVisibility(View.GONE)
            }
        } else {
            manageButton!!.setVisibility(View.GONE)
            upgradeButton!!.setVisibility(View.VISIBLE)

            // Without a purchase, upgrade stays visible only if pendingCount is non-zero; at zero
            // it is hidden in the same call, before anything is drawn with it visible.
            if (SubscriptionManager.pendingCount == 0) {
                upgradeButton!!.setVisibility(View.GONE)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.log(TAG, "onCreate")

        // Run now if the app is ready, otherwise queue until it is.
        val task = DispatchTask(this, 7)
        if (AppHolder.Instance != null) {
            task.run()
        } else {
            AppHolder.pendingTasks.add(task)
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // When animations are disabled, every transition gets a zero-duration animation so it
        // finishes at once.
        if (AppLog.animationsDisabled) {
            return ZeroDurationAnimation().apply { duration = 0 }
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)

        Logger.log(TAG, "onCreateView")
        Analytics.logEvent("settings_screen_opened")

        feedbackFab = view.findViewById(R.id.feedbackButton)
        // Each ClickListener pairs this fragment with an id that selects its action; across this
        // method ids 0 to 13 are each used exactly once.
        feedbackFab!!.setOnClickListener(ClickListener(this, 8))

        viewModel = ViewModelProvider(getActivity()!!)[MainViewModel::class.java]
        (view.findViewById<View?>(R.id.mainContent) as ViewGroup).getLayoutTransition()
            .enableTransitionType(LayoutTransition.CHANGING)

        view.findViewById<View>(R.id.logo)!!
            .setOnLongClickListener(LongPressListener(this, 1))

        scrollView = view.findViewById(R.id.mainDrawer)
        val scrollContent = view.findViewById<View>(R.id.drawerContent)!!

        scrollContent.setOnScrollChangeListener(
            DrawerFragmentHost(this, 0)
        )

        scrollView!!.getViewTreeObserver().addOnScrollChangedListener(
            MapDownloadListener(this)
        )

        scrollView!!.setOnTouchListener(
            SwitchingTouchListener(this, 6)
        )

        scrollTopButton = view.findViewById(R.id.backButton)
        scrollTopButton!!.setOnClickListener(
            ClickListener(this, 0)
        )

        scrollTopButton!!.getViewTreeObserver().addOnGlobalLayoutListener(
            ScrollTopLayoutListener(this, 5)
        )

        val upgradeText = view.findViewById<Button>(R.id.navUpgrade)!!
        upgradeText.setOnClickListener(
            ClickListener(this, 1)
        )

        val strings = LocalizedStringsManager(1)

        privacyButton = view.findViewById(R.id.privacy)

        ConfigManager.getInstance().whenReady(
            TextBinding(
                strings,
                privacyButton!!,
                R.string.s_privacy_policy,
                0
            )
        )

        privacyButton!!.setOnClickListener(
            ClickListener(this, 2)
        )

        upgradeButton = view.findViewById(R.id.actionUpgrade)
        upgradeButton!!.setOnClickListener(
            ClickListener(this, 3)
        )
        manageButton = view.findViewById(R.id.manage)
        manageButton!!.setOnClickListener(
            ClickListener(this, 4)
        )

        // Runs only after upgradeButton and manageButton are assigned, since it dereferences both
        // with !!.
        updateButtonVisibility()

        val premiumHelper = PremiumHelper.getInstance()
        val purchaseState = premiumHelper.purchaseState
        // The purchase-state flow is turned into an RxJava Observable through asPublisher, and
        // observeOn(mainThread) delivers each value on the main thread so the subscriber can touch
        // views.
        val disposable = Observable.fromPublisher(purchaseState.asPublisher(EmptyCoroutineContext))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NotificationParams(
                    this,
                    18
                )
            )
        // Kept so onDestroyView can dispose it; otherwise the subscription would outlive the view
        // and keep this fragment reachable.
        pendingListeners.add(disposable)

        view.findViewById<Button>(R.id.navItineraries)!!.setOnClickListener(
            ClickListener(this, 5)
        )

        view.findViewById<Button>(R.id.navHelp)!!.setOnClickListener(
            ClickListener(this, 6)
        )

        view.findViewById<Button>(R.id.navAccount)!!.setOnClickListener(
            ClickListener(this, 7)
        )

        view.findViewById<MaterialButton>(R.id.navBack)!!.setOnClickListener(
            ClickListener(this, 9)
        )

        view.findViewById<MaterialButton>(R.id.toolbarClose)!!.setOnClickListener(
            ClickListener(this, 10)
        )

        val analyticsSwitch = view.findViewById<Switch>(R.id.analyticsSwitch)!!

        // The saved opt-in is set before the change listener is attached, so this initial value
        // does not trigger the handler.
        analyticsSwitch.setChecked(
            AnalyticsManager.getInstance()
                .isAnalyticsOptedIn(getActivity())
        )

        analyticsSwitch.setOnCheckedChangeListener(
            CheckedChangeHandler(
                this,
                2
            )
        )

        privacyOptionsButton = view.findViewById(R.id.privacyOptions)
        privacyOptionsButton!!.setOnClickListener(
            ClickListener(this, 11)
        )

        view.findViewById<TextView>(R.id.analyticsText)!!.setOnClickListener(
            ClickListener(this, 12)
        )

        // Needs feedbackFab, scrollTopButton and viewModel, which are all assigned above.
        layoutButtons()

        // viewLifecycleOwner stops the observer when the view is destroyed, even though the
        // fragment itself lives on.
        viewModel!!.statusBarHeight().observe(viewLifecycleOwner, ScreenObserver(this, 6))

        val debugMenu = view.findViewById<TextView>(R.id.debugMenu)!!

        // The debug menu stays visible only when AppConfig.city is DELHI; for every other city it
        // is hidden.
        if (AppConfig.city != City.DELHI) {
            debugMenu.setVisibility(View.GONE)
        }

        val versionText = view.findViewById<TextView>(R.id.version)!!
        // The version reads as name (code), for example 2.1.0 (210), filled into the s_version
        // format.
        versionText.setText(
            getString(
                R.string.s_version,
                ScreenUtils.getVersionName(getContext()) + " (" + ScreenUtils.getVersionCode(
                    getContext()
                ) + ")"
            )
        )

        versionText.setOnClickListener(
            ClickListener(this, 13)
        )

        regionText = view.findViewById(R.id.mapVersion)

        val copyright = view.findViewById<TextView>(R.id.copyright)!!
        // The year comes from the device calendar when the view is created, not from build data.
        copyright.setText(
            getString(
                R.string.s_copyright,
                Calendar.getInstance().get(Calendar.YEAR)
            )
        )

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        for (disposable in pendingListeners) {
            disposable.dispose()
        }
        pendingListeners.clear()
    }

    override fun onPause() {
        super.onPause()

        Logger.log(TAG, "onPause")
    }

    override fun onResume() {
        super.onResume()

        // The active screen is set to "Main" on every resume.
        viewModel!!.activeFragment().setValue("Main")

        Logger.log(TAG, "onResume")

        // By now onCreateView has run, so regionText and privacyOptionsButton are set for
        // refreshScreen.
        refreshScreen()
    }

    companion object {
        const val INITIAL_STATE = 0
        private const val TAG = "h"
    }
}
