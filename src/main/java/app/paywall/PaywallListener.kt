package app.paywall

/** Told when the paywall closes. */
interface PaywallListener {
    fun onPaywallClosed()
}
