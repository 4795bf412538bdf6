/*
 * Carries the paywall screen type and an optional source label.
 */
package app.premium

data class PremiumArgs(val screenType: PremiumScreenType, val source: String?)
