/*
 * Each time the activity reaches STARTED, runs state and effect collection as two sibling
 * coroutines, which are cancelled when it drops below STARTED and start again on the next start.
 */
package com.melvovio.isubway.subscription

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

internal suspend fun <SS> SubscriptionActivity.CustomPremiumUiDelegate<SS>.collectLifecycle() {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch { collectState() }
        launch { collectEffects() }
    }
}
