/*
 * Loads the offers for a paywall and publishes them. It first stamps startup timing and labels the
 * screen type. It then loads the SKU ids, resolves each one into an OfferResult and replaces the
 * flow's shared offer list with the results. With no offers it sends CloseScreen. Otherwise it
 * reports the first offer's sku as shown, pushes a ShowEvent with the caller-built state into
 * uiState and runs onComplete. Any exception also sends CloseScreen, and endTracking runs in
 * finally whatever the outcome.
 */
package app.premium

import app.core2.OnboardingFlow
import app.events.CloseScreen
import app.events.ShowEvent
import app.offers.OfferResult
import app.performance.StartupPerformanceTracker
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableStateFlow

@Suppress("UNCHECKED_CAST")
suspend fun loadSkuDetails(
    onboardingFlow: OnboardingFlow,
    loadSkus: suspend () -> List<String>,
    onSkuDetailsLoaded: (List<OfferResult>) -> Any?,
    onComplete: (suspend () -> Unit)?
) {
    try {
        val timing = (onboardingFlow.performanceTracker as StartupPerformanceTracker).timing
        if (timing != null) {
            timing.startTimestamp = System.currentTimeMillis()
            // True only when an earlier run recorded a nonzero previousTimestamp.
            timing.hasPreviousTimestamp = timing.previousTimestamp != 0L
        }
        // Every screen type other than START_LIKE_PRO is labelled relaunch.
        val mode = if ((onboardingFlow.args as PremiumArgs).screenType == PremiumScreenType.START_LIKE_PRO) {
            "start_like_pro"
        } else {
            "relaunch"
        }
        (onboardingFlow.performanceTracker as StartupPerformanceTracker).timing?.screenType = mode

        val skus = loadSkus()
        val offers = onboardingFlow.offers as CopyOnWriteArrayList<OfferResult>
        offers.clear()
        // One failing sku aborts the whole map before addAll runs. offers then stays empty, and
        // the catch closes the screen.
        val loaded = skus.map { sku ->
            val result = (onboardingFlow.premiumHelper as com.zipoapps.premiumhelper.PremiumHelper).toto.loadOffer(sku)
            (result as Result<*>).getOrNull() as OfferResult?
                ?: throw RuntimeException(
                    result.exceptionOrNull()?.message ?: "Unknown error for sku: $sku"
                )
        }
        offers.addAll(loaded)

        if (offers.isEmpty()) {
            (onboardingFlow.navigationChannel as SendChannel<Any?>).trySend(CloseScreen)
        } else {
            // Only the first offer's sku is reported in the shown events below.
            val offer: OfferResult = offers.first()
            val screenType = (onboardingFlow.args as PremiumArgs).screenType
            val premiumHelper = onboardingFlow.premiumHelper as com.zipoapps.premiumhelper.PremiumHelper
            if (screenType == PremiumScreenType.RELAUNCH) {
                // The relaunch event is sent only for RELAUNCH screens, and before the general
                // paywall event.
                premiumHelper.onRelaunchPaywallShown(offer.sku)
            }
            val state = onSkuDetailsLoaded(offers)
            (onboardingFlow.uiState as MutableStateFlow<Any?>).value = ShowEvent(state)
            // If source is null, this cast throws after ShowEvent is already set, and the catch
            // then sends CloseScreen.
            premiumHelper.onPaywallShown(offer.sku, onboardingFlow.source as String)
            onComplete?.invoke()
        }
    } catch (e: Exception) {
        (onboardingFlow.navigationChannel as SendChannel<Any?>).trySend(CloseScreen)
    } finally {
        (onboardingFlow.performanceTracker as StartupPerformanceTracker).endTracking()
    }
}
