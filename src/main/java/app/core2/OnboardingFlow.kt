package app.core2

import analytics.ConfigKeys
import android.app.Activity
import androidx.core.os.bundleOf
import app.premium.OnboardingController
import app.premium.PremiumArgs
import app.premium.PremiumScreenType
import app.premium.startOnboarding
import billing.PurchaseResult
import com.zipoapps.premiumhelper.a_2
import config.ConfigHelper
import helper.HelperInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.offers.OfferResult
import app.offers.OffersLoaded
import relaunch.RelaunchCallbacks
import app.events.Dismiss
import screens.IdleState
import app.events.NavigateTo
import java.util.concurrent.CopyOnWriteArrayList

class OnboardingFlow : OnboardingController {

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

    constructor(scope: CoroutineScope, params: PremiumArgs) {
        val helper = HelperInstance.get()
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
        uiState = mutableState
        state = mutableState.asStateFlow()
        // A buffered channel lets finish use trySend without suspending. When the buffer is full,
        // the event is dropped.
        val channel = Channel<Any>(Channel.BUFFERED)
        navigationChannel = channel
        events = channel.receiveAsFlow()
        val screenType = params.screenType
        // Onboarding always reports "onboarding". Other screens use the given source, or
        // "relaunch" when it is null.
        val startSource = if (screenType == PremiumScreenType.START_LIKE_PRO) {
            "onboarding"
        } else {
            params.source ?: "relaunch"
        }
        source = startSource
        startMode = screenType
        offers = CopyOnWriteArrayList<OfferResult>()
        if (screenType == PremiumScreenType.START_LIKE_PRO) {
            val analytics = helper.m
            // Sent on GlobalScope so cancelling the given scope doesn't stop it.
            GlobalScope.launch { analytics.sendOnboardingStart() }
        }
    }

    /**
     * Every slot stays null until assigned, so build and the flow accessors fail before then.
     */
    constructor(marker: Int)

    override fun stateFlow(): StateFlow<*> = state as StateFlow<*>

    override fun eventFlow(): Flow<*> = events as Flow<*>

    fun finish(result: PurchaseResult?) {
        val screenType = (args as PremiumArgs).screenType
        var offerLoaded = true
        @Suppress("UNCHECKED_CAST")
        val channel = navigationChannel as SendChannel<Any>
        val helper = premiumHelper as a_2
        // Ordinal 1 registers relaunch callbacks, then closes. Ordinal 0 marks onboarding complete
        // and logs whether the first pending offer has product details. Any other ordinal throws.
        when (screenType.ordinal) {
            1 -> {
                val relaunch = helper.H
                val callbacks = RelaunchCallbacks(relaunch, 1)
                relaunch.application.registerActivityLifecycleCallbacks(callbacks)
                channel.trySend(Dismiss)
            }

            0 -> {
                val editor = helper.d_2.preferences.edit()
                editor.putBoolean("is_onboarding_complete", true)
                editor.apply()
                val offer = (offers as CopyOnWriteArrayList<*>).firstOrNull() as OfferResult?
                if (offer != null) {
                    val loaded = offer as? OffersLoaded
                    if (loaded?.offer == null) {
                        offerLoaded = false
                    }
                } else {
                    offerLoaded = false
                }
                val analytics = helper.m
                val sku = analytics.configuration.get(ConfigKeys.PH_MAIN_SKU)
                analytics.logEvent("Onboarding_complete", bundleOf("sku" to sku, "offer_loaded" to offerLoaded))
                val appConfig = helper.i.appConfig
                // helper.g() selects the main activity class, otherwise the intro one. A null
                // class closes the screen.
                val mainActivityClass = if (helper.g()) {
                    appConfig.getMainActivityClass()
                } else {
                    appConfig.getIntroActivityClass()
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

    fun startPurchase(offer: OfferResult, activity: Activity) {
        val helper = premiumHelper as a_2
        val analytics = helper.m
        val sku = offer.sku
        val purchaseSource = source as String
        analytics.purchaseSource = purchaseSource
        analytics.logEvent("Purchase_started", bundleOf("offer" to purchaseSource, "sku" to sku))
        // In debug mode an empty SKU skips billing and finishes with a null result.
        if (helper.i.appConfig.isDebugMode() && offer.sku.length == 0) {
            finish(null)
            return
        }
        (scope as CoroutineScope).launch { startOnboarding(this@OnboardingFlow, activity, offer) }
    }
}
