package app.search

import org.json.JSONArray
import org.json.JSONObject

/**
 * A service direction group of the departures board (sdg_array or an event's
 * service_direction_group): its JSON, the board's services and the departures that belong to it.
 */
class DepartureGroup(@JvmField val json: JSONObject?) {
    @JvmField
    var services: JSONArray? = null
    @JvmField
    val departures = ArrayList<Departure>()
    /** Whether the row shows all of the group's departures. */
    @JvmField
    var expanded = false

    fun sdgCode(): String = json?.optString("sdg_code") ?: ""

    fun mode(): String = json?.optString("mode") ?: ""

    fun direction(): String = json?.optString("direction") ?: ""
}
