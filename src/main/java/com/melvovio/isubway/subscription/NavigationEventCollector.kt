/*
 * Turns premium events into navigation on the delegate's activity: a NavigateTo opens the given
 * activity class and closes the current one, and a Dismiss is ignored.
 */
package com.melvovio.isubway.subscription

import android.content.Intent
import androidx.activity.ComponentActivity
import app.events.Dismiss
import app.events.NavigateTo
import app.events.PremiumEvent
import kotlinx.coroutines.flow.FlowCollector

    internal class NavigationEventCollector(
        private val delegate: SubscriptionActivity.CustomPremiumUiDelegate<*>
    ) : FlowCollector<PremiumEvent> {
        override suspend fun emit(value: PremiumEvent) {
            when (value) {
                is NavigateTo -> {
                    val intent = Intent(delegate.activity, value.activityClass)
                    val activity: ComponentActivity = delegate.activity
                    activity.startActivity(intent)
                    // Finishing after startActivity swaps this screen for the target instead of
                    // leaving it beneath on the back stack.
                    activity.finish()
                }

                Dismiss -> Unit
            }
        }
    }
