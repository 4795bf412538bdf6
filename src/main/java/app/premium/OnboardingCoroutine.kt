/*
 * Sets the active offer to Relaunch once the intro is complete, or to Onboarding before that. When
 * the activity is a LifecycleOwner, it starts handleOffer in that activity's lifecycle scope. It
 * then suspends while passing non-null offer states to OfferStateCollector in mode 9.
 */
package app.premium

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.core2.OnboardingFlow
import app.offers.OfferResult
import app.offers.OfferStateCollector
import app.offers.handleOffer
import com.zipoapps.premiumhelper.toto.TotoOffer
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

suspend fun startOnboarding(onboardingFlow: OnboardingFlow, activity: Activity, offerResult: OfferResult) {
    val premiumHelper = onboardingFlow.premiumHelper as com.zipoapps.premiumhelper.PremiumHelper
    val totoFeature = premiumHelper.toto
    totoFeature.activeOffer = if (premiumHelper.isIntroComplete()) TotoOffer.Relaunch else TotoOffer.Onboarding
    if (activity is LifecycleOwner) {
        // launch returns at once, so offer handling runs alongside the collection below, and it is
        // cancelled when the activity is destroyed.
        activity.lifecycleScope.launch {
            handleOffer(offerResult, totoFeature, activity)
        }
    }
    // Null states are skipped, and this suspends until the flow ends or the caller is cancelled.
    totoFeature.offerState.filterNotNull().collect(OfferStateCollector(onboardingFlow, 9))
}
