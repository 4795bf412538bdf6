package app.search

import app.home.Place
import app.map.MarkerInfo

/**
 * One end of a route selection: a station by its code, and optionally the place (point of
 * interest or direction) reached from that station. marker is the map's mark for this end.
 */
class Endpoint(@JvmField var code: String) {
    @JvmField
    var direction: Place? = null
    @JvmField
    var marker: MarkerInfo? = null

    constructor(code: String, direction: Place?) : this(code) {
        this.direction = direction
    }

    override fun toString(): String = "Endpoint[$code${direction?.let { " $it" } ?: ""}]"
}
