/*
 * Receives the OkHttp answer on a background thread and passes every outcome to the main thread
 * through one main-looper Handler, so the posted tasks run there in the order they were posted. A
 * failed call, a bad status or unparsable JSON each post MapUpdateTask with kind 1 and a message.
 */
package app.update

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.map.MapBundleStore
import app.map.MapDownloadTask
import app.map.MapUpdateTask
import app.map.MapVersion
import app.map2.MapLoader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Answer of the citydata request: {"city": name, "url": bundle zip URL}. A bundle newer than the
 * stored one starts its download (MapUpdateTask 0); otherwise the update is skipped.
 */
class MapUpdateCallback(val context: Context, val url: String, @JvmField var mapLoader: MapLoader?) : Callback {
    private val handler = Handler(Looper.getMainLooper())

    override fun onFailure(call: Call, e: IOException) {
        handler.post(MapUpdateTask(this, e.message, 1))
    }

    override fun onResponse(call: Call, response: Response) {
        // The body can be read only once, so it is read here before the status check.
        val body = response.body?.string()
        if (!response.isSuccessful || body == null) {
            handler.post(MapUpdateTask(this, "citydata " + response.code, 1))
            return
        }
        // Posted before the parse, so on the main thread it runs ahead of whichever task the parse
        // leads to.
        handler.post(MapDownloadTask(this, null))
        val zipUrl = try {
            // A body that is not a JSON object lands in the catch; a missing "url" key does not
            // throw.
            JSONObject(body).optString("url")
        } catch (e: JSONException) {
            handler.post(MapUpdateTask(this, e.message, 1))
            return
        }
        val stored = MapBundleStore.getStoredVersion(context, null)
        // When isNewer does not hold, the one-argument MapDownloadTask is posted instead of
        // starting a download.
        if (MapVersion.isNewer(MapVersion.getRemoteFilename(zipUrl), stored)) {
            handler.post(MapUpdateTask(this, zipUrl, 0))
        } else {
            handler.post(MapDownloadTask(this))
        }
    }
}
