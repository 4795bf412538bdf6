package app.premium

/**
 * Which premium screen is shown: after the intro ("start like pro") or on a later launch
 * (relaunch). Travels as the "premium_screen_type" intent extra.
 */
enum class PremiumScreenType {
    START_LIKE_PRO,
    RELAUNCH
}
