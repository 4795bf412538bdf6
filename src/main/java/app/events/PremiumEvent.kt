package app.events

/** Navigation events of the premium screen: open another activity, or close. */
sealed interface PremiumEvent

class NavigateTo(val activityClass: Class<*>) : PremiumEvent

object Dismiss : PremiumEvent
