/*
 * One class plays many unrelated roles, among them expression evaluator, property delegate, stream
 * encoder, config source, tab listener and task listener. Where one method serves several roles,
 * the kind field picks the behaviour. value holds the single object a role works on, and most
 * methods cast it to the type their role expects, so calling a method on a wrapper built for
 * another role fails at that cast. Constructors fix kind and seed value. parseConfigValue turns
 * JSON config entries into typed entries, buildProto flattens a Trace tree recursively, and the
 * listener callbacks either forward to a wrapped observer or release a CountDownLatch.
 */
package app.support

import H2.O_2
import K5.F_2
import K5.n_2
import K5.s_2
import Z5.K0_2
import app.expr.ExpressionEvaluator
import app.expr.ExpressionResult
import app.logging.DebugLog
import app.route.OnlineRouteFetcher
import app.search.DepartureComparator
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.perf.metrics.Counter
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.session.PerfSession
import com.melvovio.isubway.mexico.App
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import android.content.Context
import android.content.res.Resources
import android.util.Log
import java.util.Collections
import java.util.concurrent.CountDownLatch
import androidx.viewpager.widget.ViewPager
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
// [lines 43-47 stand in src/main/java/app/support/ObjectWrapper.kt]
class ObjectWrapper : ExpressionEvaluator, ReadOnlyProperty<Any?, Any?>, y7.c, x.d, D6.a_2, u7.i_2, Callback,
    OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, K5.d, n_2, L.a_2, N5.b_2 {

    // Selects which of the wrapped roles this instance plays.
    @JvmField
    val kind: Int

    /**
     * Every constructor sets this except the App one, which leaves it null. Methods read it later
     * only through a cast.
     */
    @JvmField
    var value: Any? = null

    constructor(value: Any?, kind: Int) {
        this.value = value
        this.kind = kind
    }

    constructor(typefaceProvider: G4.b_2) {
        this.kind = 20
        this.value = typefaceProvider
    }

    /**
     * Only templates is kept, and source is not stored.
     */
    constructor(templates: N5.a_2, source: A2.b_2) {
        this.kind = 29
        this.value = templates
    }

    /**
     * value stays null for this kind.
     */
    constructor(app: App) {
        this.kind = 24
    }

    constructor(context: Context) {
        this.kind = 5
        this.value = B.e(context)
    }

    /**
     * Kind 17 gets a latch with count 1, so a single onSuccess, onFailure or onCanceled call
     * releases any thread waiting on it. Kinds other than 3, 9 and 17 start with an empty HashSet.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {}
            9 -> value = D.r_2(500L)
            17 -> value = CountDownLatch(1)
            else -> value = HashSet<Any?>()
        }
    }

    constructor(dependency: a6.a_2) {
        this.kind = 8
        this.value = g7.a_2.E(B4.d(dependency, 1))
    }

    constructor(stream: InputStream) {
        this.kind = 22
        this.value = K8.l_2(stream, Charsets.UTF_8)
    }
// [lines 108-118 stand in src/main/java/app/support/ObjectWrapper.kt]

        @JvmStatic
        @Throws(JSONException::class)
        fun parseConfigValue(json: JSONObject, type: l5.i_2, key: String): F1.b_2 {
            // The type tag picks the JSON getter used on the "value" field, so a missing field, or
            // one that can't be converted to that type, throws JSONException to the caller.
            return when (type) {
                l5.i_2.STRING -> {
                    val string = json.getString("value")
                    l5.g_2(key, string)
                }
                l5.i_2.INTEGER -> {
                    val number = json.getLong("value")
                    l5.f(key, number)
                }
                l5.i_2.BOOLEAN -> {
                    val flag = json.getBoolean("value")
                    l5.b_2(key, flag)
                }
                l5.i_2.NUMBER -> {
                    val number = json.getDouble("value")
                    l5.e(key, number)
                }
                l5.i_2.COLOR -> {
                    val string = json.getString("value")
                    val color = com.zipoapps.premiumhelper.util.l_2.u(string)
                    l5.c(key, color)
                }
                l5.i_2.URL -> {
                    val string = json.getString("value")
                    try {
                        URL(string)
                    } catch (e: MalformedURLException) {
                        throw IllegalArgumentException("Invalid url $string")
                    }
                    l5.j_2(key, string)
                }
                l5.i_2.ARRAY -> {
                    val jsonArray: JSONArray = json.getJSONArray("value")
                    l5.a_2(key, jsonArray)
                }
                l5.i_2.DICT -> {
                    val jsonObject: JSONObject = json.getJSONObject("value")
                    l5.d(key, jsonObject)
                }
            }
        }
    }

    /**
     * Requires value to be a Trace. Each child trace is wrapped in a new kind-7 wrapper and
     * converted by this same method, so the result nests as deep as the trace tree.
     */
    fun buildProto(): O_2 {
        val builder = O_2.A()
        val trace = value as Trace
        builder.r(trace.e_3)
        builder.p(trace.l.b)
        builder.q(trace.l.d(trace.m))
        // Adds one entry per counter in the trace's counter map, with each count read at this
        // moment.
        for (counter in trace.f_3.values as Collection<Counter>) {
            builder.n(counter.b, counter.c.get())
        }
        val subtraces = trace.i
        if (!subtraces.isEmpty()) {
            for (sub in subtraces as ArrayList<Trace>) {
                builder.k(ObjectWrapper(sub, 7).buildProto())
            }
        }
        builder.m(trace.getAttributes())
        // The list is copied while its lock is held, so sessions added by other threads can't
        // change it mid-iteration. Null entries are dropped and the copy is made read-only.
        val sessions: MutableList<PerfSession> = synchronized(trace.h) {
            val list = ArrayList<PerfSession>()
            for (session in trace.h as List<PerfSession?>) {
                if (session != null) {
                    list.add(session)
                }
            }
            Collections.unmodifiableList(list)
        }
        val perfSessions = PerfSession.d(sessions)
        // When the conversion returns null, the builder gets no sessions.
        if (perfSessions != null) {
            builder.h(listOf(*perfSessions))
        }
        return builder.build() as O_2
    }

    /**
     * Kind 4 sorts the incoming list in place with the stored DepartureComparator and returns that
     * same list. Every other kind wraps the argument in a one-element array and passes it on.
     */
    override fun apply(value: Any?): Any? {
        return when (kind) {
            4 -> {
                val list = value as MutableList<Any?>
                Collections.sort(list, this.value as DepartureComparator as Comparator<in Any?>)
                list
            }
            else -> ((this.value as F7.h_2).d as t7.c).apply(arrayOf<Any?>(value))
        }
    }

    override fun a(disposable: w7.b_2) {
        z7.a_2.setOnce(this.value as F7.b_2, disposable)
    }

    /**
     * Config values are stored as strings, so the runtime type of default chooses the parser. For
     * example, with default 30 and a stored "abc", toIntOrNull yields null and 30 is returned.
     * Boolean accepts only exactly "true" or "false", and a missing key also yields default. A
     * default of any other type, null included, throws IllegalStateException.
     */
    override fun D6.a_2.b(key: String, default: Any?): Any? {
        val config = this@ObjectWrapper.value as PremiumHelperConfiguration
        val map = config.getConfigMap()
        val result = when (default) {
            is String -> map[key]
            is Boolean -> (map[key] as String?)?.toBooleanStrictOrNull()
            is Int -> (map[key] as String?)?.toIntOrNull()
            is Long -> (map[key] as String?)?.toLongOrNull()
            is Double -> (map[key] as String?)?.toDoubleOrNull()
            else -> throw IllegalStateException("Unsupported type")
        }
        return result ?: default
    }

    override fun c(resource: z.E_2?, options: x.j_2?): z.E_2? {
        // A null resource returns null at once, without touching value.
        val source = resource ?: return null
        return G.d(value as Resources, source)
    }

    override fun onError(e: Throwable) {
        ((value as F7.b_2).c as u7.i_2).onError(e)
    }

    /**
     * Checks only that the key is present, so a key whose value can't be parsed still counts.
     */
    override operator fun contains(key: String): Boolean {
        return (value as PremiumHelperConfiguration).getConfigMap().containsKey(key)
    }

    /**
     * Kind 19 ignores this callback. Otherwise nothing happens unless the F_2 in value has both J
     * and K set. The item at the tab's position supplies an action, which is dispatched as "click"
     * through the binder, together with the view's action handler when there is one.
     */
    override fun h(tab: s_2) {
        when (kind) {
            19 -> {}
            else -> {
                val tabs = value as F_2
                if (tabs.J == null) return
                val position = tab.b
                val items = tabs.K
                if (items != null) {
                    val item = items[position] as Z4.a_2?
                    val action: K0_2? = if (item == null) null else item.a.c
                    if (action != null) {
                        val binder: Z4.m_2 = ((tabs.J as ObjectWrapper).value as K5.i_2).i
                        if (action.e != null) {
                            t5.a_2.a(O5.a_2.WARNING)
                        }
                        val bindingContext: T4.k_2 = binder.a
                        val divView: T4.t_2? = bindingContext.a
                        val actionHandler: v4.h_2? = divView?.getActionHandler()
                        val resolver: M5.i_2 = bindingContext.b
                        binder.b.a(divView, resolver, action, "click", actionHandler)
                    }
                }
            }
        }
    }

    /**
     * Returns null when the key is absent from the c map of value.
     */
    override fun get(key: String): L5.b_2? {
        return (value as N5.a_2).c.get(key) as L5.b_2?
    }

    override fun j(): Map<String, String> {
        return (value as PremiumHelperConfiguration).getConfigMap()
    }

    /**
     * Yields null both when no reference is stored and after its referent has been collected.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        val ref = this.value as WeakReference<*>?
        return ref?.get()
    }

    /**
     * Copies the stream into file through a 64 KiB buffer borrowed from the pool and handed back
     * in finally. Returns true only if every byte was written and the file closed without
     * IOException. Failures are logged only when debug logging is enabled for the tag, and the
     * input stream is left open for the caller.
     */
    override fun g(data: Any, file: File, options: x.j_2): Boolean {
        val stream = data as InputStream
        val pool = this.value as A.g_2
        val buf = pool.c(ByteArray::class.java, 65536) as ByteArray
        var success = false
        var out: OutputStream? = null
        try {
            out = FileOutputStream(file)
            while (true) {
                val len = stream.read(buf)
                if (len == -1) break
                out.write(buf, 0, len)
            }
            // Closing inside the try makes a close failure count as an error. The second close in
            // finally is then harmless, and its exception is ignored.
            out.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            try {
                out?.close()
            } catch (_: IOException) {}
            pool.g(buf)
        }
        return success
    }

    private fun onEvent(tab: s_2) {
    }

    /**
     * Both evaluation entry points pass their arguments unchanged to the wrapped evaluator.
     */
    override fun evaluate(s: String, args: ArrayList<Any?>?): ExpressionResult {
        return (value as ExpressionEvaluator).evaluate(s, args)
    }

    override fun execute(s: String, args: ArrayList<Any?>?): ExpressionResult {
        return (value as ExpressionEvaluator).execute(s, args)
    // [lines 335-341 stand in src/main/java/app/support/ObjectWrapper.kt]
            DebugLog.log("b", "response is $repStr")
            // [lines 343-373 stand in src/main/java/app/support/ObjectWrapper.kt]
            DebugLog.log("b", "onResponse id = ${call.request().tag()}, not successful: ${response.code}")
            // [lines 375-380 stand in src/main/java/app/support/ObjectWrapper.kt]
    override fun name(): String {
        return "App Default"
    }

    // [lines 385-388 stand in src/main/java/app/support/ObjectWrapper.kt]

    override fun f(tab: s_2) {
        // Kind 19 holds a ViewPager directly and moves it to the tab's position. Other kinds reach
        // a pager through the J wrapper of the F_2 in value, and do nothing while J is null.
        when (kind) {
            19 -> {
                val position = tab.b
                (this.value as ViewPager).setCurrentItem(position)
            }
            else -> {
                val listener = (this.value as F_2).J
                if (listener != null) {
                    val position = tab.b
                    ((listener as ObjectWrapper).value as K5.i_2).c.setCurrentItem(position)
                }
            }
        }
    }

    // Every task outcome counts the latch down, so a waiting thread resumes whether the task
    // succeeded, failed or was cancelled.
    override fun onCanceled() {
        (value as CountDownLatch).countDown()
    }

    override fun onFailure(exception: Exception) {
        (value as CountDownLatch).countDown()
    }

    // Kind 13 forwards the result to the wrapped observer instead of counting down a latch.
    override fun onSuccess(result: Any?) {
        when (kind) {
            13 -> ((value as F7.b_2).c as u7.i_2).onSuccess(result)
            else -> (value as CountDownLatch).countDown()
        }
    }

    // Completion goes to the same observer that onSuccess and onError forward to.
    override fun onComplete() {
        ((value as F7.b_2).c as u7.i_2).onComplete()
    }

}
