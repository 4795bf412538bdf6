package app.subscription

/**
 * One page of the paywall's feature carousel: picture (0 for a text-only page), title, text, and
 * the feature's name for analytics.
 */
data class PlanItem(
    @JvmField val drawableRes: Int,
    @JvmField val titleRes: Int,
    @JvmField val textRes: Int,
    @JvmField val name: String
)
