package app.subscription

import app.runtime.DispatchRunnable
import com.zipoapps.premiumhelper.PremiumHelper

class PurchaseCallbackBlock(private val callback: DispatchRunnable) {

    suspend operator fun invoke() {
        val purchaseCallback = PremiumHelper.getInstance().v.o()
        // The two when blocks split one result: x_2 runs the callback, and w_2 passes its b to
        // a9.d.a.l.
        when (purchaseCallback) {
            is com.zipoapps.premiumhelper.util.x_2 -> callback.run()
            is com.zipoapps.premiumhelper.util.w_2 -> Unit
        }
        when (purchaseCallback) {
            is com.zipoapps.premiumhelper.util.x_2 -> Unit
            is com.zipoapps.premiumhelper.util.w_2 -> a9.d.a.l(purchaseCallback.b)
        }
    }
}
