package com.melvovio.isubway.subscription

internal suspend fun <SS> SubscriptionActivity.CustomPremiumUiDelegate<SS>.collectState() {
    val stateOwnerRef = stateOwner
    stateOwnerRef.state.collect { renderer.render(it) }
}
