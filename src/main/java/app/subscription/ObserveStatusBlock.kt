package app.subscription

import com.zipoapps.premiumhelper.PremiumHelper
import kotlinx.coroutines.flow.collectLatest

class ObserveStatusBlock(private val helper: BillingManager) {

    suspend operator fun invoke() {
        val isActive = PremiumHelper.getInstance().v.j.b

        // collectLatest cancels the previous handler on each new value. The UI refreshes only for
        // an x_2 value whose b is true, and only while an activity is set.
        isActive.collectLatest {
            if (it is com.zipoapps.premiumhelper.util.x_2 && it.b == true) {
                SubscriptionHelper.getInstance().activity?.updateVIPUI()
            }
        }
    }
}
