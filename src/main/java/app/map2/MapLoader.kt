/*
 * Runs several unrelated behaviours, picked by kind, through the two untyped fields source and
 * holder, whose meaning changes with kind. For translations, loadTranslations parses JSON into a
 * map kept in source and a language code kept in holder; translate and isCurrentLanguage read them
 * afterwards, so loading must happen first. For updates, checkForMapUpdate weighs the last stored
 * request time against a remote-config backoff before requestMapUpdate records the time and
 * enqueues an asynchronous request. The OkHttp callbacks check and save a downloaded PDF and
 * report the outcome to PdfDownloader, while the listener callbacks react to a map revert.
 */
package app.map2

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.config.MapBundleHelper
import app.home.PdfDownloader
import app.loader.NetworkRouteLoader
import app.map.MapStateListener
import app.map.SvgLog
import app.network.NetworkRepository
import app.update.MapUpdateCallback
import app.subscription.Logger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Behaviour depends on kind, fixed at construction: 0 checks for map updates (source a Context,
 * holder the log tag), 5 is the translations singleton, 8 listens for a map revert, and the
 * OkHttp callback saves a remote PDF map (source the activity, holder the PdfDownloader). The
 * library roles of the merged class are in leftout/app/map2/MapLoader.kt.
 */
@Suppress("UNCHECKED_CAST")
class MapLoader : MapStateListener, Callback {
    /**
     * Set only in a constructor, so one object keeps a single role for its whole life.
     */
    @JvmField val kind: Int
    /**
     * loadTranslations replaces this and holder, so the singleton's field types change after
     * loading.
     */
    @JvmField var source: Any? = null
    @JvmField var holder: Any? = null

    constructor(kind: Int, source: Any?, holder: Any?) {
        this.kind = kind
        this.source = source
        this.holder = holder
    }

    /**
     * includeGlobal is not stored, and source and holder stay null, so translate returns its input
     * and isCurrentLanguage returns false until translations load.
     */
    constructor(kind: Int, includeGlobal: Boolean) {
        this.kind = kind
    }

    constructor(context: Context) {
        kind = 0
        source = context
        // This class name becomes the log tag that the update methods cast holder to.
        holder = MapLoader::class.java.name
    }

    fun isCurrentLanguage(): Boolean {
        // A null holder means no language has been loaded yet.
        val s = holder as String? ?: return false
        // Either form of the code can match: "eng" matches the three-letter locale code and "en"
        // matches the two-letter one for an English locale.
        return if (s == Locale.getDefault().isO3Language) true else (holder as String) == Locale.getDefault().language
    }

    fun loadTranslations(json: String?) {
        Logger.debug("c", "translation start loading into memory ")
        if (json != null) {
            try {
                val root = JSONObject(json)
                // getString throws when "secondary" is missing; the catch below then leaves source
                // and holder unchanged.
                val language = root.getString("secondary")
                Logger.debug("c", "secondary = $language")
                if (language != null && language.length == 3) {
                    Logger.debug("c", "3 digit secondary code is ".plus(language))
                    Logger.debug("c", "current locale is " + Locale.getDefault().isO3Language)
                } else if (language != null && language.length == 2) {
                    Logger.debug("c", "2 digit secondary code is ".plus(language))
                    Logger.debug("c", "current locale is " + Locale.getDefault().language)
                }
                // The code is stored whatever its length, because the length checks above only
                // choose what gets logged.
                holder = language
                if (root.has("translations")) {
                    Logger.debug("c", "reading translations")
                    val obj = root.getJSONObject("translations")
                    // A fresh map replaces any earlier one. When "translations" is absent, the
                    // earlier map stays in source.
                    source = HashMap<String, String>()
                    @Suppress("UNCHECKED_CAST")
                    val map = source as HashMap<String, String>
                    val iter = obj.keys()
                    while (iter.hasNext()) {
                        val key = iter.next()
                        map[key] = obj.getString(key)
                    }
                } else {
                    Logger.debug("c", "no translations provided")
                }
            } catch (ex: Exception) {
                Logger.error("c", "exception reading translations")
                ex.printStackTrace()
            }
        }
        Logger.debug("c", "translation loaded into memory")
    }

    override fun onFailure(call: Call, e: IOException) {
        val urlString = call.request().url.toString()
        // With a null activity, nothing is shown or reported.
        val activity = source as FragmentActivity?
        if (activity != null) {
            val downloader = holder as PdfDownloader
            PdfDownloader.showError(activity, urlString)
            PdfDownloader.notify(downloader, activity, urlString, e.message)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val urlString = call.request().url.toString()
        val activity = source as FragmentActivity?
        val downloader = holder as PdfDownloader
        // A non-2xx status or a missing body is reported with the HTTP status message, and nothing
        // is saved.
        if (!response.isSuccessful || response.body == null) {
            Logger.debug("g", "onResponse id = " + call.request().tag() + ", not successful: " + response.code)
            PdfDownloader.notify(downloader, activity, urlString, response.message)
            return
        }
        Logger.debug("g", "onResponse id = " + call.request().tag() + ", successful: " + response.code)
        Logger.debug("g", "response type = [" + response.header("Content-Type") + "]")
        // The comparison is exact, so a missing header or "application/pdf; charset=..." is
        // rejected.
        if (response.header("Content-Type") != "application/pdf") {
            Logger.debug("g", "onResponse type is not PDF")
            PdfDownloader.notify(downloader, activity, urlString, "Exception, map is not a pdf")
            return
        }
        try {
            val body = response.body!!.byteStream()
            // For a URL ending in /maps/city.pdf, the name is city.pdf.
            val fileName = Uri.parse(call.request().url.toString()).lastPathSegment
            PdfDownloader.save(downloader, activity, body, fileName)
            // Success is judged by a non-empty file of that name in the cache directory, not by
            // the save call itself.
            val saved = File(activity!!.cacheDir, fileName)
            if (saved.exists() && saved.length() > 0L) {
                Logger.debug("g", "onResponse success size[" + saved.length() + "]")
                PdfDownloader.complete(downloader, activity, urlString)
            } else {
                Logger.debug("g", "onResponse writing pdf failed")
                PdfDownloader.notify(downloader, activity, urlString, "Exception, failed to write map")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            PdfDownloader.notify(downloader, activity, urlString, "Exception saving remote map [" + ex.message + "]")
        }
    }

    companion object {
        @JvmField var instance: MapLoader? = null

        /**
         * The first call creates an empty kind-5 instance, and every later call returns that same
         * object.
         */
        @JvmStatic fun getInstance(): MapLoader {
            if (instance == null) {
                instance = MapLoader(5, false)
            }
            return instance!!
        }
    }

    fun checkForMapUpdate(context: Context) {
        val prefs = context.getSharedPreferences("UPDATE_PREFS", Context.MODE_PRIVATE)
        val lastUpdateTime = prefs.getLong("UPDATE_TIME", 0L)
        // With no stored time, the default 0 makes the delta the full epoch time, so the first
        // check requests unless the backoff is enormous.
        val deltaTime = System.currentTimeMillis() - lastUpdateTime
        val backoffSeconds = FirebaseRemoteConfig.getInstance().getLong("ota_update_backoff_seconds")
        val backoffMillis = backoffSeconds * 1000
        // For example, a backoff of 3600 seconds gives 3,600,000 ms, so a request made 600,000 ms
        // ago is skipped.
        if (deltaTime > backoffMillis) {
            Logger.debug(holder as String, "map update not done recently, requesting")
            requestMapUpdate(context)
        } else {
            Logger.debug(holder as String, "map update requested recently, skipping")
        }
    }

    fun requestMapUpdate(context: Context) {
        val urlTemplate = context.getString(2131952240)
        val citydataUrl = UrlBuilder.build(context, urlTemplate)
        Logger.debug(holder as String, "Checking for map update at $citydataUrl")
        // The time is saved before sending, so a request that fails still starts a new backoff
        // period.
        context.getSharedPreferences("UPDATE_PREFS", Context.MODE_PRIVATE).edit().putLong("UPDATE_TIME", System.currentTimeMillis()).apply()
        MapBundleHelper.getInstance()
        SvgLog.debug("t7.c", "checkForUpdate")
        // Passing this lets the update callback reach this loader when the response arrives.
        val callback = MapUpdateCallback(context, citydataUrl, this)
        val request = Request.Builder()
                .url(citydataUrl)
                .header("User-Agent", MapBundleHelper.USER_AGENT!!)
                .tag("citydata-single")
                .build()
        // The Firebase wrapper records the call's performance, and the response is handled later
        // on OkHttp's thread.
        FirebasePerfOkHttpClient.enqueue(OkHttpClient().newCall(request), callback)
    }

    override fun onLoadStarted() {
        Logger.error("h", "onNetworkDataLoaded map revert complete")
        // In this role, source must be a Context and holder a NetworkRouteLoader, or the casts
        // throw.
        NetworkRepository.load(source as Context, holder as NetworkRouteLoader)
    }

    override fun onMessage(message: String) {
        // A failed revert hands null to the route loader so it can finish without data.
        Logger.error("h", "onNetworkDataLoaded map revert failed")
        (holder as NetworkRouteLoader).invoke(null)
    }

    fun translate(text: String): String {
        // A text with no entry comes back unchanged, so "Stop" with no translation stays "Stop".
        val translations = source as HashMap<String, String>?
        return if (translations != null && translations[text] != null) (source as HashMap<String, String>)[text] as String else text
    }}
