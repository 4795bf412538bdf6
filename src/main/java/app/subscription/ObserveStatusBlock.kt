package app.subscription

import com.zipoapps.premiumhelper.PremiumHelper
import kotlinx.coroutines.flow.collectLatest

class ObserveStatusBlock(private val helper: BillingManager) {

    suspend operator fun invoke() {
        val isActive = PremiumHelper.getInstance().purchaseState

        // collectLatest cancels the previous handler on each new value. The UI refreshes only for
        // a true value, and only while an activity is set.
        isActive.collectLatest {
            if (it) {
                SubscriptionHelper.getInstance().activity?.updateAdBanner()
            }
        }
    }
}
