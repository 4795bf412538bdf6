/*
 * Keeps one shared instance and reads and writes the recent stations, stored as a single JSON
 * array string in the "recents" preferences. A change to the recents takes three steps in order:
 * getSavedRecents reads the array, removeRecentId edits it in memory, and saveRecents writes it
 * back. findMapsForActiveCity is separate: it picks the "maps" array out of raw JSON, using the
 * city held in "ota_prefs".
 */
package app.core2

import android.content.Context
import app.subscription.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The kind selects the role an instance was made for; the companion keeps the recent stations and
 * finds the maps of the active city.
 */
class AppHelper(@JvmField val kind: Int) {

    companion object {

        var mainInstance: AppHelper? = null

        /**
         * Get the shared instance
         * @return AppHelper
         */
        @JvmStatic
        fun getInstance(): AppHelper {
            // The first call creates the instance with kind 6, and every later call returns that
            // same object.
            if (mainInstance == null) {
                mainInstance = AppHelper(6)
            }
            return mainInstance!!
        }

        @JvmStatic
        fun findMapsForActiveCity(context: Context, raw: String): JSONArray? {
            // Empty input, unparsable input and a top-level value that is neither an object nor an
            // array all end in null. A top-level object is used as it is, without checking its
            // city.
            if (raw.length > 0) {
                var value: Any? = null
                try {
                    value = JSONTokener(raw).nextValue()
                } catch (e: JSONException) {
                    // ignore
                }
                var root: JSONObject? = null
                if (value is JSONObject) {
                    root = value
                } else if (value is JSONArray) {
                    val arr = value
                    if (arr.length() > 0) {
                        for (i in 0 until arr.length()) {
                            val cityObj = arr.optJSONObject(i) ?: continue
                            // When "active_city" is unset, no element matches and the result is
                            // null. For example, with [{"city":"A","maps":[1]},{"city":"B"}] and
                            // active city "B", root is the second element, which has no "maps", so
                            // the method returns null.
                            val currentCity = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE)
                                .getString("active_city", null)
                            if (currentCity != null && currentCity == cityObj.optString("city")) {
                                root = cityObj
                                break
                            }
                        }
                    }
                }
                if (root != null && root.has("maps")) {
                    // This also returns null when "maps" exists but is not an array.
                    return root.optJSONArray("maps")
                }
            }
            return null
        }

        // Reads the saved recents as (id, type) pairs; plain string entries are clusters
        @JvmStatic
        fun getRecentStations(context: Context): ArrayList<Pair<String, String>> {
            Logger.log("e", "getRecentStationIds")
            val res = ArrayList<Pair<String, String>>()
            try {
                // When the stored string cannot be parsed, the exception is caught here and the
                // list comes back empty. Entries that are neither strings nor objects are skipped,
                // and an object missing "id" or "type" gives empty strings.
                val ids = getSavedRecents(context)
                for (i in 0 until ids.length()) {
                    val `val` = ids.opt(i)
                    if (`val` != null) {
                        if (`val` is String) {
                            res.add(Pair(`val`, "cluster"))
                        } else if (`val` is JSONObject) {
                            res.add(Pair((`val`.optString("id")), `val`.optString("type")))
                        }
                    }
                }
            } catch (jSONException: JSONException) {
                jSONException.printStackTrace()
            }
            return res
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getSavedRecents(context: Context): JSONArray {
            val shp = context.getSharedPreferences("recents", Context.MODE_PRIVATE)
            // When the key is absent, the default is an empty array. A malformed stored value
            // throws JSONException to the caller.
            val ids = JSONArray(shp.getString("list_json_v1", JSONArray().toString()))
            Logger.log("e", "getSaved [$ids]")
            return ids
        }

        @JvmStatic
        fun removeRecentId(id: String, ids: JSONArray) {
            // Only the first match is removed. For ["s1",{"id":"s1"}] with id "s1", index 0 goes
            // and the object stays.
            var idx = -1
            for (i in 0 until ids.length()) {
                val `val` = ids.opt(i)
                if (`val` != null) {
                    var found = false
                    if (`val` is String) {
                        found = (id == ids.optString(i)) // strict equality, NOT substring
                    } else if (`val` is JSONObject) {
                        found = (id == `val`.optString("id"))
                    }
                    if (found) {
                        idx = i
                        break
                    }
                }
            }
            if (idx != -1) {
                // Later entries shift down one place. Nothing is persisted until saveRecents is
                // called.
                ids.remove(idx)
            }
        }

        @JvmStatic
        fun saveRecents(context: Context, ids: JSONArray) {
            val shp = context.getSharedPreferences("recents", Context.MODE_PRIVATE)
            val ed = shp.edit()
            ed.putString("list_json_v1", ids.toString())
            Logger.log("e", "saving [$ids]")
            // commit writes synchronously and returns only after the write is done.
            ed.commit()
        }
    }
}
