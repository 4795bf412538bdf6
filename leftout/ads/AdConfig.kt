/*
 * Immutable holder for one ad unit's network, label, weight, targeting and extras.
 */
package ads

import config.AdNetwork

class AdConfig(
    val adsProvider: AdNetwork,
    val label: String?,
    val weight: Double,
    val adUnitId: String,
    val targeting: AdFormat?,
    val extras: String?
)
