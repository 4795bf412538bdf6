/*
 * Fetches remote PDF maps and reports each outcome to the listeners list. download hands the
 * request to OkHttp with a MapLoader callback. The companion's static helpers write the body into
 * the cache dir (save), then announce success (complete) or failure (notify). Both announcements
 * run on the activity's UI thread and name the file by the URL's last path segment. One shared
 * instance comes from getInstance.
 */
package app.home

import android.app.Activity
import android.content.Context
import android.net.Uri
import app.map2.MapLoader
import app.subscription.Logger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.melvovio.isubway.R
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.InputStream

/**
 * Downloads remote PDF maps into the cache dir (MapLoader is the OkHttp callback) and tells the
 * registered listeners, on the main thread, when one is saved or has failed.
 */
class PdfDownloader {
    @JvmField val listeners = ArrayList<MapDownloadListener>()

    /**
     * File.length() is 0 for a missing file too, so an absent download and an empty one both count
     * as not downloaded.
     */
    fun isDownloaded(context: Context?, fileName: String): Boolean =
        context != null && File(context.cacheDir, fileName).length() > 0L

    fun download(activity: Activity?, fileName: String) {
        val url = activity!!.getString(R.string.pdf_map_url).replace("{file}", fileName)
        val request = Request.Builder().url(url).tag(fileName).build()
        FirebasePerfOkHttpClient.enqueue(OkHttpClient().newCall(request), MapLoader(13, activity, this))
    }

    companion object {
        private val instance = PdfDownloader()

        @JvmStatic fun getInstance(): PdfDownloader = instance

        @JvmStatic fun showError(activity: Activity, url: String) {
            Logger.error("g", "download error [$url]")
        }

        @JvmStatic fun notify(downloader: PdfDownloader, activity: Activity?, url: String, message: String?) {
            Logger.debug("g", "download failed [$url] $message")
            val fileName = Uri.parse(url).lastPathSegment!!
            // Listeners are iterated over a copy, so one may remove itself from the list during
            // its own callback.
            activity?.runOnUiThread { ArrayList(downloader.listeners).forEach { it.onMapDownloadFailed(fileName) } }
        }

        @JvmStatic fun save(downloader: PdfDownloader, activity: Activity?, body: InputStream, fileName: String?) {
            File(activity!!.cacheDir, fileName!!).outputStream().use { body.copyTo(it) }
        }

        @JvmStatic fun complete(downloader: PdfDownloader, activity: Activity, url: String) {
            // Example: a URL ending in /line2.pdf gives cacheDir/line2.pdf, and that file's name
            // and full path go to each listener.
            val saved = File(activity.cacheDir, Uri.parse(url).lastPathSegment!!)
            activity.runOnUiThread { ArrayList(downloader.listeners).forEach { it.onMapDownloadSuccess(saved.name, saved.path) } }
        }
    }
}
