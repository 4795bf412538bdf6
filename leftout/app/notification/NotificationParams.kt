package app.notification

import ads.AdsProvider
import adsproviders.ConfiguredAdsProvider
import analytics.AnalyticsListener

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

import boardrequest.BoardRequest
import cache.CachedProvider
import callbacks.UpdateCallback
import combined.CombinedProvider

import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.yandex.div.evaluable.EvaluableException
import com.zipoapps.premium.base.relaunch.RelaunchActivity
import com.zipoapps.premium.base.startLikePro.StartLikeProActivity

import comparison.Comparison
import comparison.Greater
import comparison.GreaterOrEqual
import comparison.Less
import comparison.LessOrEqual
import components.ComponentModule
import components.ModuleProvider
import configkeys.ConfigKeys
import consumer.EventConsumer
import datasource.DataSource
import emitter.EventEmitter
import encoding.Base64Codec
import eventsource.AnalyticsSubscription
import expression.Expression
import expression.ExpressionFunction
import expression.ValueType
import geometry.ViewGeometry
import graph.ProviderGraph
import headers.HeadersBuilder
import holder.ValueHolder
import inject.InstanceProvider

import java.io.IOException
import java.util.Arrays
import java.util.Locale
import java.util.MissingFormatArgumentException
import java.util.concurrent.atomic.AtomicBoolean

import logging.DebugLog
import logtree.AppLog
import mapupdate.MapUpdateRequest
import mapupdate.MapUpdateState
import metadata.RequestHeaders
import nativead.NativeAdMapper

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import premiumaccess.PremiumHelperAccess
import premiumlaunch.PremiumScreenLauncher
import app.premium.PremiumScreenType
import premiumui.ButtonController
import remoteconfig.AdsProviderType
import remoteconfig.ConfigSource
import stream.OnSubscribe
import supplier.ValueSupplier
import tracing.TaskTracer
import transport.ClientStream
import transport.TransportState
import valuetypes.ColorValue
import valuetypes.DateTime
import valuetypes.UrlValue
import variables.ValueTypeCheck

/**
 * One class serves many roles, chosen by type. Each method casts payload to the class that role
 * needs, so calling a method on an instance built for another role throws ClassCastException.
 */
class NotificationParams : EventConsumer, AnalyticsListener, MediaViewListener, OnSubscribe, ValueSupplier, UpdateCallback, Callback, ValueTypeCheck {

    private val type: Int

    private var payload: Any? = null

    /**
     * Default payloads: 6 gets an unset AtomicBoolean, 26 an empty JSONArray, 27 Uri.EMPTY. Every
     * other type gets a two-int buffer, which getViewGeometry fills.
     */
    constructor(type: Int) {
        this.type = type
        payload = when (type) {
            6 -> {
                AtomicBoolean(false)
            }
            26 -> {
                JSONArray()
            }
            27 -> {
                Uri.EMPTY
            }
            else -> {
                IntArray(2)
            }
        }
    }

    /**
     * The provider argument is not kept; only the source is stored, under type 28.
     */
    constructor(source: DataSource, provider: InstanceProvider) {
        type = 28
        payload = source
    }

    /**
     * Headers are flattened into one alternating name, value array, which toString reads for type
     * 7.
     */
    constructor(builder: HeadersBuilder) {
        type = 7
        payload = builder.namesAndValues.toTypedArray()
    }

    /**
     * A null bundle is rejected with NullPointerException("data"). The copy means later puts or
     * removes on the caller's bundle do not show here.
     */
    constructor(c: Bundle?) {
        type = 22
        if (c == null) {
            throw NullPointerException("data")
        } else {
            payload = Bundle(c)
        }
    }

    override fun onUpdateFailed(reason: String) {
        DebugLog.error((payload as MapUpdateRequest).tag as String, "map Update Failed reason " + reason)
        (MapUpdateState.updated.value as MutableLiveData<Boolean>).setValue(false)
    }

    override fun onUpdateSucceeded() {
        (MapUpdateState.updated.value as MutableLiveData<Boolean>).setValue(true)
    }

    override fun subscribe(emitter: EventEmitter) {
        // Registers a new type-5 instance that carries the emitter under "fiam". Its
        // onMessageTriggered forwards the "events" extra for id 2. The returned handle is kept on
        // the subscription.
        com.bumptech.glide.c.H("Subscribing to analytics events.")
        val subscription = payload as AnalyticsSubscription
        val registry = subscription.registry
        val listener = NotificationParams(5, false)
        listener.payload = emitter
        subscription.handle = registry.registerListener("fiam", listener)
    }

    /**
     * Type 26 yields its JSONArray and every other type its Uri, matching isValid below.
     */
    override fun defaultValue(): Any {
        return when (type) {
            26 -> payload as JSONArray
            else -> payload as Uri
        }
    }

    override fun isValid(value: Any): Boolean {
        return when (type) {
            26 -> value is JSONArray
            else -> value is Uri
        }
    }

    override fun onComplete(p0: MediaView) {
        val adCallback = (payload as NativeAdMapper).adCallback
        if (adCallback != null) {
            adCallback.onVideoComplete()
        }
    }

    override fun onEnterFullscreen(p0: MediaView) {
    }

    override fun onExitFullscreen(p0: MediaView) {
    }

    override fun onFailure(call: Call, iOException: IOException) {
        BoardRequest.onFailed(payload as BoardRequest, iOException.message)
    }

    override fun onFullscreenBackground(p0: MediaView) {
    }

    override fun onFullscreenForeground(p0: MediaView) {
    }

    override fun onMessageTriggered(id: Int, extras: Bundle) {
        // Only message id 2 is forwarded. If "events" is absent, getString gives null and null is
        // emitted.
        if (id == 2) {
            val string = extras.getString("events")
            (payload as EventEmitter).emit(string)
        }
    }

    override fun onPause(p0: MediaView) {
    }

    override fun onPlay(p0: MediaView) {
    }

    override fun onResponse(call: Call, response: Response) {
        // Success needs a 2xx code and a body. The body can be read only once, so it is held in
        // string for logging and parsing.
        if (response.isSuccessful && response.body != null) {
            val string = response.body!!.string()
            DebugLog.debug("a", "response is $string")
            try {
                val jSONObject = JSONObject(string)
                // If any of the three nested keys is missing, neither onResult nor onFailed is
                // called. A key holding a non-object makes optJSONObject return null. The call on
                // that null value is caught below and reported through onFailed.
                if (jSONObject.has("msptl_response")) {
                    val optJSONObject = jSONObject.optJSONObject("msptl_response")
                    if (optJSONObject.has("server_response")) {
                        val optJSONObject2 = optJSONObject.optJSONObject("server_response")
                        if (optJSONObject2.has("fboard_result")) {
                            BoardRequest.onResult(payload as BoardRequest, optJSONObject2.optJSONObject("fboard_result"))
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                BoardRequest.onFailed(payload as BoardRequest, exception.message)
            }
        } else {
            // Non-2xx codes and missing bodies fail with the HTTP reason phrase.
            DebugLog.debug("a", "onResponse id = " + call.request().tag() + ", not successful: " + response.code)
            BoardRequest.onFailed(payload as BoardRequest, response.message)
        }
    }

    override fun onVolumeChange(mediaView: MediaView, volume: Float) {
    }

    override fun supply(): Any? {
        return (payload as ValueHolder).value
    }

    companion object {
        @JvmStatic
        fun convertValues(types: ExpressionFunction, values: ArrayList<Any?>): ArrayList<Any?> {
            val params = types.getArguments()
            val out = ArrayList<Any?>(values.size)
            var index = 0
            for (value in values) {
                val argumentType = params[index.coerceAtMost(params.lastIndex)].type
                val realType: ValueType = when (value) {
                    is Long -> ValueType.INTEGER
                    is Double -> ValueType.NUMBER
                    is Boolean -> ValueType.BOOLEAN
                    is String -> ValueType.STRING
                    is DateTime -> ValueType.DATETIME
                    is ColorValue -> ValueType.COLOR
                    is UrlValue -> ValueType.URL
                    is JSONObject -> ValueType.DICT
                    is JSONArray -> ValueType.ARRAY
                    null -> throw EvaluableException(null, "Unable to find type for null")
                    else -> throw EvaluableException(null, "Unable to find type for " + value.javaClass.name)
                }
                // Integer arguments are widened when the declared argument type is a number.
                out += if (realType != argumentType && value is Long) {
                    when (argumentType) {
                        ValueType.NUMBER -> {
                            (value as Number).toLong().toDouble()
                        }
                        else -> value
                    }
                } else {
                    value
                }
                index++
            }
            return out
        }

        @JvmStatic
        fun evaluateComparison(operation: Comparison, left: Comparable<Any>, right: Comparable<Any>): Boolean {
            // Any Comparison other than these four throws.
            return when (operation) {
                is Less -> left < right
                is LessOrEqual -> left <= right
                is GreaterOrEqual -> left >= right
                is Greater -> left > right
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun isEventNotification(bundle: Bundle): Boolean {
            // The flag counts only when it is exactly "1", under either the "gcm.n." or the
            // "gcm.notification." prefix.
            return "1" == bundle.getString("gcm.n.e") || "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        @JvmStatic
        fun stripGcmPrefix(value: String): String {
            // 6 is the length of "gcm.n.", so "gcm.n.event_time" becomes "event_time".
            return if (value.startsWith("gcm.n.")) value.substring(6) else value
        }
    }

    fun openRelaunchScreen(context: Context, source: String?) {
        val launcher = payload as PremiumScreenLauncher?
        var intent = Intent(context, RelaunchActivity::class.java)
        intent.putExtra("source", source)
        // When a launcher is set, the intent is replaced. The "source" extra above is lost, and
        // source reaches the new intent only through createIntent. The screen type is added to
        // whichever intent is used.
        if (launcher != null) {
            intent = PremiumScreenLauncher.createIntent(context, PremiumScreenType.RELAUNCH, source)
        }
        intent.putExtra("premium_screen_type", PremiumScreenType.RELAUNCH)
        context.startActivity(intent)
    }

    fun createStartLikeProIntent(activity: FragmentActivity): Intent {
        val launcher = payload as PremiumScreenLauncher?
        var intent = Intent(activity, StartLikeProActivity::class.java)
        if (launcher != null) {
            intent = PremiumScreenLauncher.createIntent(activity, PremiumScreenType.START_LIKE_PRO, null)
        }
        intent.putExtra("premium_screen_type", PremiumScreenType.START_LIKE_PRO)
        return intent
    }

    fun sendRequest(headers: RequestHeaders, bytes: ByteArray?) {
        TaskTracer.begin()
        val stream = payload as ClientStream
        var path = "/" + stream.method.fullMethodName
        // With bytes, the call is marked GET and the message travels Base64-encoded in the query,
        // as "/" + method + "?" + encoded.
        if (bytes != null) {
            stream.useGet = true
            path = StringBuilder(path).append("?").append(Base64Codec.BASE64.encode(bytes)).toString()
        }
        try {
            synchronized(stream.state.lock) {
                TransportState.sendHeaders(stream.state, headers, path)
            }
        } finally {
            // end runs in finally, so it pairs with begin even when sendHeaders throws.
            TaskTracer.end()
        }
    }

    fun buildDependencies(): ProviderGraph {
        val module = payload as ComponentModule?
        if (module == null) {
            throw IllegalStateException(ComponentModule::class.java.canonicalName.toString() + " must be set")
        }
        // The three base providers must be set before the combined ones, which read them from the
        // graph fields. Providers 0 and 2 are cached and 1 is not. All four combined providers
        // share those three and differ only in variant 2, 3, 0 or 1.
        val graph = ProviderGraph()
        graph.rootProvider = CachedProvider.wrap(ModuleProvider(module, 0))
        graph.sharedProvider = CachedProvider.wrap(ModuleProvider(module, 2))
        graph.directProvider = ModuleProvider(module, 1)
        graph.firstCombinedProvider = CachedProvider.wrap(CombinedProvider(graph.rootProvider as InstanceProvider, (graph.sharedProvider as InstanceProvider), graph.directProvider as ModuleProvider, 2))
        graph.secondCombinedProvider = CachedProvider.wrap(CombinedProvider(graph.rootProvider as InstanceProvider, (graph.sharedProvider as InstanceProvider), graph.directProvider as ModuleProvider, 3))
        graph.thirdCombinedProvider = CachedProvider.wrap(CombinedProvider(graph.rootProvider as InstanceProvider, (graph.sharedProvider as InstanceProvider), graph.directProvider as ModuleProvider, 0))
        graph.fourthCombinedProvider = CachedProvider.wrap(CombinedProvider(graph.rootProvider as InstanceProvider, (graph.sharedProvider as InstanceProvider), graph.directProvider as ModuleProvider, 1))
        return graph
    }

    fun getViewGeometry(view: View?): JSONObject {
        // A null view reports all zeros.
        if (view == null) {
            return ViewGeometry.toJson(0, 0, 0, 0)
        }
        val width = view.width
        val height = view.height
        // The same two-int payload is overwritten on every call and serves as the output of
        // getLocationOnScreen.
        val location = payload as IntArray
        view.getLocationOnScreen(location)
        return ViewGeometry.toJson(location[0], location[1], width, height)
    }

    fun resolveAdsProvider(): AdsProvider {
        val param = ConfigKeys.PH_ADS_PROVIDER
        val config = payload as ConfigSource
        val key = param.key
        val defaultValue = param.defaultValue
        val value = config.readValue(config, key, defaultValue) as String
        val providerType = try {
            // Locale.ROOT makes the upper-casing independent of the device locale, so "admob"
            // always matches ADMOB. An unknown value is logged and replaced by the default. If the
            // default is also unknown, valueOf throws out of this method.
            val upperCase = value.uppercase(Locale.ROOT)
            java.lang.Enum.valueOf(AdsProviderType::class.java, upperCase)
        } catch (e: IllegalArgumentException) {
            AppLog.DEFAULT.logError("Invalid remote value for for '" + key.javaClass.simpleName + "': " + value + ". Returning key's default value.")
            val upperCase2 = (defaultValue as String).uppercase(Locale.ROOT)
            java.lang.Enum.valueOf(AdsProviderType::class.java, upperCase2)
        }

        return when (providerType) {
            AdsProviderType.ADMOB -> ConfiguredAdsProvider(config, 0)
            AdsProviderType.APPLOVIN -> ConfiguredAdsProvider(config, 1)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun evaluateExpression(expr: Expression): Any? {
        // EvaluableException passes through unchanged. Anything else is wrapped, with an empty
        // message when the cause has none.
        return try {
            expr.evaluate(this)
        } catch (e: EvaluableException) {
            throw e
        } catch (e: Exception) {
            throw EvaluableException(e.message.orEmpty(), e)
        }
    }

    fun filterBundle(): Bundle {
        // Keys are iterated on the original and removed from the copy, so the set being iterated
        // is never modified. What remains is the keys prefixed "google.c.a." and "from".
        val bundle = Bundle(payload as Bundle)

        // Keeps only analytics keys and the sender.
        for (string in (payload as Bundle).keySet()) {
            if (!string.startsWith("google.c.a.") && string != "from") {
                bundle.remove(string)
            }
        }

        return bundle
    }

    fun getBoolean(str: String?): Boolean {
        val string = getString(str)
        // True for "1" or for "true" in any case. False otherwise, including when the key is
        // missing.
        return "1" == string || string != null && string.toBoolean()
    }

    fun getEventTime(): Long? {
        // An empty or missing value yields null, and an unparseable one logs a warning and yields
        // null.
        val string = getString("gcm.n.event_time")
        if (!TextUtils.isEmpty(string)) {
            try {
                return string!!.toLong()
            } catch (unused: NumberFormatException) {
                Log.w(
                    "NotificationParams",
                    "Couldn't parse value of " + stripGcmPrefix("gcm.n.event_time") + "(" + string + ") into a long"
                )
            }
        }
        return null
    }

    fun getInteger(str: String): Int? {
        val string = getString(str)
        if (!TextUtils.isEmpty(string)) {
            try {
                return string!!.toInt()
            } catch (unused: NumberFormatException) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripGcmPrefix(str) + "(" + string + ") into an int")
            }
        }
        return null
    }

    fun getJsonArray(str: String): JSONArray? {
        val string = getString(str)
        if (!TextUtils.isEmpty(string)) {
            try {
                return JSONArray(string)
            } catch (unused: JSONException) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripGcmPrefix(str) + ": " + string + ", falling back to default")
            }
        }
        return null
    }

    fun getLightSettings(): IntArray? {
        // Exactly three entries are expected: a color string, then two ints, with optInt giving 0
        // for non-numeric entries. An unknown color makes parseColor throw
        // IllegalArgumentException, which is caught below.
        val jsonArray = getJsonArray("gcm.n.light_settings") ?: return null
        val settings = IntArray(3)
        return try {
            if (jsonArray.length() != 3) {
                throw JSONException("lightSettings don't have all three fields")
            } else {
                val parseColor = Color.parseColor(jsonArray.optString(0))
                // A color equal to this value is rejected, logged and turned into null.
                if (parseColor == -16777216) {
                    throw IllegalArgumentException("Transparent color is invalid")
                } else {
                    settings[0] = parseColor
                    settings[1] = jsonArray.optInt(1)
                    settings[2] = jsonArray.optInt(2)
                    settings
                }
            }
        } catch (unused: JSONException) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". Skipping setting LightSettings")
            null
        } catch (e2: IllegalArgumentException) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". " + e2.message + ". Skipping setting LightSettings")
            null
        }
    }

    fun getLocalizationArgs(str: String): Array<out Any?>? {
        val jsonArray = getJsonArray(str + "_loc_args") ?: return null
        val length = jsonArray.length()
        val strArr = arrayOfNulls<String>(length)
        for (index in 0 until length) {
            // optString turns non-string entries into their string form.
            strArr[index] = jsonArray.optString(index)
        }
        return strArr
    }

    fun getLocalizationKey(str: String): String? {
        return getString(str + "_loc_key")
    }

    fun getLocalizedString(resources: Resources, packageName: String, key: String): String? {
        // A literal value wins. Otherwise the "_loc_key" resource is used, formatted with
        // "_loc_args" when present. An identifier of 0 means no such resource.
        val string = getString(key)
        if (!TextUtils.isEmpty(string)) {
            return string
        }

        val locKey = getLocalizationKey(key)
        if (TextUtils.isEmpty(locKey)) {
            return null
        }

        val identifier = resources.getIdentifier(locKey, "string", packageName)
        if (identifier == 0) {
            Log.w("NotificationParams", stripGcmPrefix(key + "_loc_key") + " resource not found: " + key + " Default value will be used.")
            return null
        }

        val localizationArgs = getLocalizationArgs(key)
        return if (localizationArgs == null) {
            resources.getString(identifier)
        } else {
            try {
                // Fewer args than the format needs throws MissingFormatArgumentException and
                // yields null.
                resources.getString(identifier, *localizationArgs)
            } catch (e: MissingFormatArgumentException) {
                Log.w("NotificationParams", "Missing format argument for " + stripGcmPrefix(key) + ": " + Arrays.toString(localizationArgs) + " Default value will be used.", e)
                null
            }
        }
    }

    // Falls back to the "gcm.notification." prefix when a "gcm.n." key is missing.
    fun getString(str: String?): String? {
        val bundle = payload as Bundle
        var str2 = str
        // For example, a missing "gcm.n.title" is retried as "gcm.notification.title". If neither
        // exists, the lookup returns null. Keys without the "gcm.n." prefix are read as given.
        if (bundle.containsKey(str2) || !str2!!.startsWith("gcm.n.")) {
            return bundle.getString(str2)
        }
        val replace = if (str2.startsWith("gcm.n.")) str2.replace("gcm.n.", "gcm.notification.") else str2
        if (bundle.containsKey(replace)) {
            str2 = replace
        }
        return bundle.getString(str2)
    }

    fun getVibrateTimings(): LongArray? {
        val jsonArray = getJsonArray("gcm.n.vibrate_timings") ?: return null
        try {
            // At least two entries are required. optLong gives 0 for non-numeric entries.
            if (jsonArray.length() <= 1) {
                throw JSONException("vibrateTimings have invalid length")
            } else {
                val longArray = LongArray(jsonArray.length())
                var index = 0
                val length = longArray.size
                while (index < length) {
                    longArray[index] = jsonArray.optLong(index)
                    index++
                }
                return longArray
            }
        } catch (unused: JSONException) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + jsonArray + ". Skipping setting vibrateTimings.")
        } catch (unused2: NumberFormatException) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + jsonArray + ". Skipping setting vibrateTimings.")
        }
        return null
    }

    override fun toString(): String {
        // Only type 7 is formatted, as one "name: value" line per pair. An odd trailing element is
        // dropped by size / 2.
        if (type != 7) {
            return super.toString()
        }
        val sb = StringBuilder()
        val namesAndValues = payload as Array<String>
        val size = namesAndValues.size / 2
        for (num in 0 until size) {
            sb.append(namesAndValues.getOrNull(num * 2))
            sb.append(": ")
            sb.append(namesAndValues.getOrNull(num * 2 + 1))
            sb.append("\n")
        }
        return sb.toString()
    }
}
