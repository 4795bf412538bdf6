/*
 * Runs collectPremiumUi while the lifecycle is at least STARTED, restarting it on each return to
 * STARTED and cancelling it on leaving.
 */
package app.premium

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zipoapps.premium.delegate.PremiumUiDelegate

suspend fun observeLifecycle(premiumUiDelegate: PremiumUiDelegate) {
    premiumUiDelegate.b.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectPremiumUi(premiumUiDelegate)
    }
}
