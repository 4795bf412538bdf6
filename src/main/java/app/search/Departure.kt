package app.search

import org.json.JSONObject

/**
 * One event of a station's departures board (fboard_events): its JSON, the board's request time
 * and date, and the later events of the same service, direction group and destination.
 */
class Departure(@JvmField val json: JSONObject, @JvmField val requestTime: String, @JvmField val requestDate: String) {
    @JvmField
    val related = ArrayList<Departure>()

    fun direction(): String = json.optString("departing_to")

    /** The expected time when the board has one, else the scheduled time. */
    fun time(): String = json.optString("etd", json.optString("std"))
}
