/*
 * Wraps either a JSONArray (kind 0) or a JSONObject (kind 1); the constructor used fixes the kind,
 * which decides the cast asText uses to serialize it.
 */
package app.runtime

import app.location.LocationRequester
import org.json.JSONArray
import org.json.JSONObject

class JsonValue : LocationRequester {
    val kind: Int
    val value: Any

    constructor(value: JSONArray) : super() {
        this.kind = 0
        this.value = value
    }
    constructor(value: JSONObject) : super() {
        this.kind = 1
        this.value = value
    }

    override fun asText(): String {
        return when (kind) {
            0 -> (value as JSONArray).toString()
            else -> (value as JSONObject).toString()
        }
    }
}
