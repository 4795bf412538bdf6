package app.map

import android.content.Context
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Download of a map bundle zip: it is stored as ota/<zip name>/bundle.zip and installed as the
 * active bundle; the callback hears the installed version, or onCleared on failure.
 */
class MapUpdateCallback(val context: Context?, val callback: DataCallback?) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        SvgLog.error(TAG, "download failed " + e.message)
        callback?.onCleared()
    }

    override fun onResponse(call: Call, response: Response) {
        val version = MapVersion.getRemoteFilename(call.request().url.toString())
        val body = response.body
        if (!response.isSuccessful || body == null || !MapVersion.isValidVersion(version)) {
            SvgLog.error(TAG, "download failed " + response.code)
            callback?.onCleared()
            return
        }
        val bundleDir = MapBundleStore.getBundleDir(context!!, version)
        bundleDir.mkdirs()
        File(bundleDir, "bundle.zip").outputStream().use { body.byteStream().copyTo(it) }
        MapBundleStore.install(context, null, version, null)
        callback?.onDataReady(version)
    }

    companion object {
        const val TAG = "MapUpdateCallback"
    }
}
