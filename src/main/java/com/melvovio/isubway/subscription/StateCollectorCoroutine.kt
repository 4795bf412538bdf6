/*
 * Passes each value of the state owner's state flow to the renderer, in emission order.
 */
package com.melvovio.isubway.subscription

internal suspend fun <SS> SubscriptionActivity.CustomPremiumUiDelegate<SS>.collectState() {
    val stateOwnerRef = stateOwner
    stateOwnerRef.stateFlow().collect { renderer.render(it) }
}
