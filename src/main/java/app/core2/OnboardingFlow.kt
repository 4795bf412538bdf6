/*
 * Drives a premium offer screen for onboarding or relaunch. The main constructor takes the shared
 * helpers and sets up two outputs: a state flow that starts idle, and a buffered channel of
 * navigation events. It also starts loading the main sku's offer in the given scope. Collectors
 * see the loaded offers through stateFlow and screen exits through eventFlow. finish sends Dismiss
 * or NavigateTo according to the screen type. startPurchase logs the purchase and then launches
 * the purchase in the same scope.
 */
package app.core2

import android.app.Activity
import androidx.core.os.bundleOf
import app.premium.PremiumStateOwner
import app.premium.PremiumArgs
import app.premium.PremiumScreenType
import app.premium.loadSkuDetails
import app.premium.startOnboarding
import app.performance.StartupPerformanceTracker
import billing.PurchaseResult
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.configuration.Configuration
import config.ConfigHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.offers.OfferResult
import app.offers.OffersLoaded
import relaunch.RelaunchCallbacks
import app.events.Dismiss
import app.events.IdleState
import app.events.PremiumEvent
import app.events.ShowEvent
import app.events.NavigateTo
import java.util.concurrent.CopyOnWriteArrayList

class OnboardingFlow : PremiumStateOwner<List<OfferResult>> {

    /**
     * The fields are typed Any? and cast back where they are used, so each one must hold the type
     * the main constructor stores.
     */
    @JvmField var scope: Any? = null
    @JvmField var args: Any? = null
    @JvmField var premiumHelper: Any? = null
    @JvmField var configHelper: Any? = null
    @JvmField var dispatcher: Any? = null
    @JvmField var uiState: Any? = null
    @JvmField var state: Any? = null
    @JvmField var navigationChannel: Any? = null
    @JvmField var events: Any? = null
    @JvmField var source: Any? = null
    @JvmField var startMode: Any? = null
    @JvmField var offers: Any? = null
    @JvmField var performanceTracker: Any? = StartupPerformanceTracker()

    constructor(scope: CoroutineScope, params: PremiumArgs) {
        val helper = PremiumHelper.getInstance()
        // The config is created once and stored in ConfigHelper.instance, so later readers share
        // it.
        var config = ConfigHelper.instance
        if (config == null) {
            config = ConfigHelper()
            ConfigHelper.instance = config
        }
        val ioDispatcher = Dispatchers.IO
        this.scope = scope
        this.args = params
        premiumHelper = helper
        configHelper = config
        dispatcher = ioDispatcher
        val mutableState = MutableStateFlow<Any>(IdleState)
        // uiState is the writable flow and state is its read-only view. Both refer to the same
        // flow, which starts at IdleState.
        uiState = mutableState
        state = mutableState.asStateFlow()
        // With a buffer, trySend in finish can succeed before anyone collects. receiveAsFlow hands
        // each event to only one collector.
        val channel = Channel<Any>(Channel.BUFFERED)
        navigationChannel = channel
        events = channel.receiveAsFlow()
        val screenType = params.screenType
        // START_LIKE_PRO always yields "onboarding". Any other type uses params.source, falling
        // back to "relaunch" when it is null. This value later becomes the purchase source in
        // startPurchase.
        val startSource = if (screenType == PremiumScreenType.START_LIKE_PRO) {
            "onboarding"
        } else {
            params.source ?: "relaunch"
        }
        source = startSource
        startMode = screenType
        // finish reads only the first element of this list.
        offers = CopyOnWriteArrayList<OfferResult>()
        if (screenType == PremiumScreenType.START_LIKE_PRO) {
            val analytics = helper
            // Because this runs in GlobalScope, the onboarding-start event is not cancelled along
            // with scope.
            GlobalScope.launch { analytics.sendOnboardingStart() }
        }
        // The paywall's offer: the main sku of the remote configuration, shown as loaded.
        scope.launch { loadSkuDetails(this@OnboardingFlow, { listOf(helper.remoteConfig.get(Configuration.PH_MAIN_SKU) as String) }, { it }, null) }
    }

    /**
     * Every field except performanceTracker stays null.
     */
    constructor(marker: Int)

    /** The offers once loaded (the idle state shows nothing). */
    @Suppress("UNCHECKED_CAST")
    override fun stateFlow(): Flow<List<OfferResult>> =
        (state as StateFlow<*>).filterIsInstance<ShowEvent>().map { it.value as List<OfferResult> }

    /** A close of the screen (CloseScreen from loading) arrives as Dismiss. */
    override fun eventFlow(): Flow<PremiumEvent> = (events as Flow<*>).map { it as? PremiumEvent ?: Dismiss }

    /**
     * The branch is chosen by the enum ordinal, so it depends on the declaration order of
     * PremiumScreenType. Ordinal 1 registers relaunch callbacks and dismisses. Ordinal 0 finishes
     * onboarding. Any other ordinal throws.
     */
    fun finish(result: PurchaseResult?) {
        val screenType = (args as PremiumArgs).screenType
        var offerLoaded = true
        @Suppress("UNCHECKED_CAST")
        val channel = navigationChannel as SendChannel<Any>
        val helper = premiumHelper as PremiumHelper
        when (screenType.ordinal) {
            1 -> {
                val relaunch = helper
                val callbacks = RelaunchCallbacks(relaunch, 1)
                relaunch.application.registerActivityLifecycleCallbacks(callbacks)
                channel.trySend(Dismiss)
            }

            0 -> {
                val editor = helper.preferences.edit()
                editor.putBoolean("is_onboarding_complete", true)
                // apply saves the flag asynchronously, before the navigation event is sent.
                editor.apply()
                // offer_loaded becomes false when the list is empty, when its first entry is not
                // OffersLoaded, or when that entry's offer is null. For example, an OffersLoaded
                // whose offer is set keeps it true.
                val offer = (offers as CopyOnWriteArrayList<*>).firstOrNull() as OfferResult?
                if (offer != null) {
                    val loaded = offer as? OffersLoaded
                    if (loaded?.offer == null) {
                        offerLoaded = false
                    }
                } else {
                    offerLoaded = false
                }
                val analytics = helper
                val sku = analytics.remoteConfig.get(Configuration.PH_MAIN_SKU)
                analytics.sendEvent("Onboarding_complete", bundleOf("sku" to sku, "offer_loaded" to offerLoaded))
                val appConfig = helper.configuration
                // A completed intro selects the main activity class, otherwise the intro one. A null
                // class closes the screen.
                val mainActivityClass: Class<*>? = if (helper.isIntroComplete()) {
                    appConfig.mainActivityClass
                } else {
                    appConfig.introActivityClass
                }
                if (mainActivityClass == null) {
                    channel.trySend(Dismiss)
                } else {
                    channel.trySend(NavigateTo(mainActivityClass))
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * purchaseSource is set before the event is sent. In debug mode an offer with an empty sku
     * skips the purchase and calls finish with a null result instead.
     */
    fun startPurchase(offer: OfferResult, activity: Activity) {
        val helper = premiumHelper as PremiumHelper
        val analytics = helper
        val sku = offer.sku
        val purchaseSource = source as String
        analytics.purchaseSource = purchaseSource
        analytics.sendEvent("Purchase_started", bundleOf("offer" to purchaseSource, "sku" to sku))
        if (helper.configuration.isDebugMode() && offer.sku.length == 0) {
            finish(null)
            return
        }
        (scope as CoroutineScope).launch { startOnboarding(this@OnboardingFlow, activity, offer) }
    }
}
