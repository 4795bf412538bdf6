package app.search

import org.json.JSONObject

/** The points of interest of the map bundle (pois.json), with a cache of those looked up. */
class PoiStore {
    @JvmField
    var tag: String = ""
    @JvmField
    var data: JSONObject? = null
    @JvmField
    var cache: HashMap<String, Any> = HashMap()
}
