package app.subscription

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Two roles of the paywall: the buy buttons' tap guard (built with the view's lifecycle owner: a
 * tap marks the purchase in progress, and the buttons answer again after a short countdown) and
 * the chosen trial offer (product, base plan, product details).
 */
class CountdownController(private val owner: LifecycleOwner? = null) {
    @JvmField
    val tag: String = "CountdownController"
    @JvmField
    var job: Job? = null
    private var inProgress = false

    @JvmField
    var productId: Any? = null
    @JvmField
    var basePlanId: Any? = null
    @JvmField
    var productDetails: Any? = null

    fun isBillingReady(): Boolean = !inProgress

    fun markInProgress() {
        inProgress = true
        job = owner?.lifecycleScope?.launch {
            delay(COUNTDOWN_MS)
            inProgress = false
        }
    }

    companion object {
        private const val COUNTDOWN_MS = 1000L
    }
}
