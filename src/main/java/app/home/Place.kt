package app.home

import android.content.Context
import org.json.JSONObject

/**
 * A saved place: a station, or a point of interest reached from a station. id is the key of the
 * favourites map (the station code, or the point's id), name is shown, stationId is the station
 * the place opens. timestamp orders the favourites.
 */
class Place(val id: String, val name: String, val stationId: String) : ListItem {
    var timestamp: Long = System.currentTimeMillis()
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /** Walking minutes between the place and its station, and the walk's geometry. */
    var duration: Int = 0
    var coords: String? = null

    override fun toString(): String = "$name [$id]"

    companion object {
        const val FAVOURITES_KEY = "ShortcutFavouritesPref"

        /** The JSON stored for a place: id, name, stationid and timestamp. */
        @JvmStatic
        fun toJson(place: Place): JSONObject = JSONObject()
            .put("id", place.id)
            .put("name", place.name)
            .put("stationid", place.stationId)
            .put("timestamp", place.timestamp)

        @JvmStatic
        fun fromJson(json: JSONObject): Place =
            Place(json.getString("id"), json.getString("name"), json.getString("stationid")).apply {
                timestamp = json.getLong("timestamp")
            }

        /** The favourites stored in prefs "ShortcutFavouritePref", keyed by place id. */
        @JvmStatic
        fun loadFavourites(context: Context): HashMap<String, Place> {
            val map = HashMap<String, Place>()
            val stored = context.getSharedPreferences("ShortcutFavouritePref", Context.MODE_PRIVATE)
                .getString(FAVOURITES_KEY, null) ?: return map
            val json = JSONObject(stored)
            for (key in json.keys()) {
                map[key] = fromJson(json.getJSONObject(key))
            }
            return map
        }

        @JvmStatic
        fun saveFavourites(context: Context, favourites: Map<String, Place>) {
            val json = JSONObject()
            for ((key, place) in favourites) {
                json.put(key, toJson(place))
            }
            context.getSharedPreferences("ShortcutFavouritePref", Context.MODE_PRIVATE).edit()
                .putString(FAVOURITES_KEY, json.toString()).apply()
        }
    }
}
