/*
 * Routes each event from the state owner's event flow through a NavigationEventCollector bound to
 * this delegate.
 */
package com.melvovio.isubway.subscription

internal suspend fun SubscriptionActivity.CustomPremiumUiDelegate<*>.collectEffects() {
    this.stateOwner.eventFlow().collect(NavigationEventCollector(this))
}
