package app.subscription

import android.util.Log
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.connectBilling
import com.zipoapps.premiumhelper.util.PHResult

class PurchaseCallbackBlock(private val callback: BillingRunnable) {

    suspend operator fun invoke() {
        val purchaseCallback = PremiumHelper.getInstance().connectBilling()
        // The two when blocks split one result: Success runs the callback, and a Failure's error
        // is logged.
        when (purchaseCallback) {
            is PHResult.Success -> callback.run()
            is PHResult.Failure -> Unit
        }
        when (purchaseCallback) {
            is PHResult.Success -> Unit
            is PHResult.Failure -> Log.e(BillingManager.TAG, "Billing setup failed", purchaseCallback.error)
        }
    }
}
