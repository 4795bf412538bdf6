/*
 * Bundles several unrelated roles behind one class: most instance methods cast the untyped slots
 * first, second and third to the types their role needs, so an instance only works with the
 * methods matching what it was built with. The support path resolves an address, builds a send
 * intent and either opens ContactSupportActivity or starts the mail app, while
 * createSupportArchive zips device details and log files. The call-listener methods d, e, l and
 * onReady take the call held in third and hand a task to its f executor. restoreStates walks a div
 * tree depth-first through visitDiv, visitChildren, visitState and visitTabs, sharing one mutable
 * segments list and attaching runtimes along the way. The POI methods read a "pois" JSON array
 * from second and use third as an id cache.
 */
package app.search

import W4.t_2
import Z5.Oi
import Z5.Sh
import Z5.Th
import Z5.Ti
import Z5.Z_2
import Z5.a0_2
import Z5.b0_2
import Z5.c0_2
import Z5.d0_2
import Z5.e0_2
import Z5.f0_2
import Z5.g0_2
import Z5.j0_2
import Z5.k0_2
import Z5.l0_2
import Z5.m0_2
import Z5.n0_2
import Z5.o0_2
import Z5.p0_2
import Z5.q0_2
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zipoapps.premiumhelper.support.ContactSupportActivity
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import l7.X_2
import l7.h0_2
import l7.i0_2
import l7.p_2
import logging.Logger
import m7.s_2
import m7.u_2
import m7.w_2
import m7.y_2
import m7.z_2
import network.NetworkData
import org.json.JSONObject
import viewmodel.NetworkViewModel
import viewmodel.SharedViewModel

class DeparturesFragment : G5.a_2, ViewBinding, InstallReferrerStateListener, z_2 {
    // Shared slots; what they hold depends on the role the instance is created for
    @JvmField
    var third: Any? = null

    /**
     * Holds a LinearLayout for getRoot, a log tag String for the POI methods, an
     * InstallReferrerClient, a launch scope for sendEmail, an N.c cache for visitState, or an
     * E5.i_2 for f, depending on the role.
     */
    @JvmField
    var first: Any? = null

    /**
     * Holds a Paint for drawing, a JSONObject for the POI methods, the D6.f config for
     * contactSupport, or the L4.h_2 state cache that visitState queries first.
     */
    @JvmField
    var second: Any? = null

    constructor(first: Any?, second: Any?, third: Any?) {
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * The slots are filled out of parameter order: owner goes to third, context to first and items
     * to second.
     */
    constructor(owner: t_2, context: T4.k_2, items: List<*>) {
        this.third = owner
        this.first = context
        this.second = items
    }

    constructor()

    companion object {
        // Premium users write to the VIP address when one is given
        @JvmStatic
        fun resolveSupportEmail(owner: DeparturesFragment, email: String, vipEmail: String?): String {
            // The VIP address replaces email only when vipEmail is non-null and the m2.l_2 check
            // returns true; otherwise the plain address is returned.
            var address = email
            if (vipEmail != null) {
                if (m2.l_2.d().d_2.h()) {
                    address = vipEmail
                }
            }
            return address
        }

        // Packs an info file and all *.log files of the app into info.zip
        @JvmStatic
        suspend fun createSupportArchive(owner: DeparturesFragment, context: Context): File {
            // Archive order is device_info.txt first, then each .log file in listing order.
            val paths = ArrayList<String>()
            // The info file is rewritten on every call, so it always reflects the current device.
            val infoFile = withContext(Dispatchers.IO) {
                File(context.cacheDir, "device_info.txt").apply {
                    writeText("${Build.MANUFACTURER} ${Build.MODEL}\nAndroid ${Build.VERSION.RELEASE}")
                }
            }
            paths.add(infoFile.absolutePath)
            // listFiles is not recursive and returns null when the directory cannot be read; in
            // that case the archive holds only the info file.
            val files = context.filesDir?.listFiles()
            if (files != null) {
                val logFiles = files.filter { it.name.endsWith(".log") }
                for (file in logFiles) {
                    paths.add(file.absolutePath)
                }
            }
            // info.zip is created or overwritten in filesDir. It never ends in .log, so it is not
            // packed into itself.
            val archivePath = "${context.filesDir}/info.zip"
            withContext(Dispatchers.IO) {
                ZipOutputStream(FileOutputStream(archivePath)).use { zip ->
                    for (path in paths) {
                        val file = File(path)
                        // Entries use the bare file name. The info file ends in .txt and every
                        // other entry ends in .log, so names cannot collide.
                        zip.putNextEntry(ZipEntry(file.name))
                        file.inputStream().use { it.copyTo(zip) }
                        zip.closeEntry()
                    }
                }
            }
            return File(archivePath)
        }

        @JvmStatic
        fun childPath(parent: String, child: String): String {
            // Joins with a single slash, for example childPath("0/a", "b") gives "0/a/b".
            return "$parent/$child"
        }

        @JvmStatic
        fun attachRuntime(div: q0_2, divView: T4.t_2, path: String, parentRuntime: A4.d): A4.d? {
            // When g7.a_2.z rejects the div, no runtime is made and the parent runtime is passed
            // through unchanged.
            if (!g7.a_2.z(div)) {
                return parentRuntime
            }
            val runtimeStore = divView.`getRuntimeStore$div_release`()
            if (runtimeStore != null) {
                // The new runtime is keyed by path and chained to parentRuntime. It is bound to
                // divView with a(divView) before being returned.
                val runtime = B4.e.a(runtimeStore, path, div, null, parentRuntime, 4)
                if (runtime != null) {
                    runtime.a(divView)
                    return runtime
                }
            }
            // A null result stops visitChildren from descending into this subtree.
            return null
        }

        @JvmStatic
        fun createEmailIntent(attachment: Uri?, email: String, subject: String?, text: String?): Intent {
            val intent = Intent("android.intent.action.SEND")
            // setType is called after setData, and the mailto data is set first.
            intent.setData(Uri.parse("mailto:"))
            intent.setType("vnd.android.cursor.dir/email")
            // The recipient extra takes an array, here holding the single address.
            intent.putExtra("android.intent.extra.EMAIL", arrayOf(email))
            intent.putExtra("android.intent.extra.SUBJECT", subject)
            // The text and attachment extras are added only when non-null, so callers can pass
            // null to leave them out.
            if (text != null) {
                intent.putExtra("android.intent.extra.TEXT", text)
            }
            if (attachment != null) {
                intent.addFlags(1)
                intent.putExtra("android.intent.extra.STREAM", attachment)
            }
            return intent
        }

        @JvmStatic
        fun pathSegments(path: L4.c): ArrayList<String> {
            // Flattens the path into the root value followed by one id pair per state. For
            // example, a root of 0 and states [("a","b")] yields ["0","a","b"]. The capacity of
            // size*4 leaves room for later pushes by visitState.
            val states = path.b
            val list = ArrayList<String>(states.size * 4)
            list.add(path.a.toString())
            for (state in states) {
                list.add(state.first)
                list.add(state.second)
            }
            return list
        }
    }

    override fun b(canvas: Canvas, x: Float, y: Float, itemSize: w4.g_2, color: Int, strokeWidth: Float, strokeColor: Int) {
        // Draws a filled circle of radius circle.b centred on (x, y). For x=10, y=20 and radius 4
        // the rect becomes (6,16,14,24), and its centre is (10,20) again.
        val circle = itemSize as E5.e
        val paint = second as Paint
        paint.setColor(color)
        val rect = third as RectF
        val radius = circle.b
        rect.left = x - radius
        rect.top = y - radius
        rect.right = x + radius
        rect.bottom = y + radius
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint)
    }

    override fun d(status: i0_2, rpcProgress: y_2, trailers: X_2) {
        // Calls b on t7.b_2 before closedInternal, and calls d in the finally block, so the
        // closing d call runs even if closedInternal throws.
        val tag: t7.c = (third as w_2).e
        t7.b_2.b()
        try {
            closedInternal(status, trailers)
        } finally {
            t7.b_2.d()
        }
    }

    override fun e(headers: X_2) {
        val call = third as w_2
        val tag: t7.c = call.e
        t7.b_2.b()
        t7.b_2.a()
        try {
            // The headers are not handled here. They are wrapped in an s_2 task and run on the
            // call's f executor.
            call.f.execute(s_2(this, headers))
        } finally {
            t7.b_2.d()
        }
    }

    override fun f(canvas: Canvas, rect: RectF) {
        val paint = second as Paint
        // The radius is half the rect width, so in a non-square rect the circle fits the width and
        // ignores the height.
        paint.setColor((first as E5.i_2).b.j())
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint)
    }

    override fun getRoot(): View {
        return first as LinearLayout
    }

    fun build(): q2.b_2 {
        if (!"".isEmpty()) {
            throw IllegalStateException("Missing required properties:" + "")
        }
        return q2.b_2(first as String?, second as Long?, third as q2.f?)
    }

    fun closedInternal(status: i0_2, trailers: X_2) {
        val call = third as w_2
        var deadline: p_2? = call.l.a
        if (deadline == null) {
            deadline = null
        }
        var closeStatus = status
        var closeTrailers = trailers
        // Rewrites the outcome only when the status code is CANCELLED, a deadline exists, and
        // deadline.a() holds. Any other status is forwarded as received.
        if (closeStatus.a == h0_2.CANCELLED && deadline != null && deadline.a()) {
            val insight = F4.a_2(12)
            // The same insight is passed to call.m.n and embedded in the replacement message, so
            // both carry the same text.
            call.m.n(insight)
            closeStatus = i0_2.h.b("ClientCall was cancelled at or after deadline. $insight")
            // The original trailers are replaced by a fresh empty X_2 together with the rewritten
            // status.
            closeTrailers = X_2()
        }
        t7.b_2.a()
        val closeTask = m7.t_2(this, closeStatus, closeTrailers)
        // Closing is dispatched as an m7.t_2 task on the call's executor, like the other listener
        // events.
        call.f.execute(closeTask)
    }

    fun restoreStates(div: q0_2, path: L4.c, divView: T4.t_2) {
        val runtimeStore = divView.`getRuntimeStore$div_release`()
        if (runtimeStore != null) {
            // Without a runtime store or a root runtime h, nothing is visited at all.
            val rootRuntime = runtimeStore.h
            if (rootRuntime != null) {
                rootRuntime.a(divView)
                // Starts the walk from path.b(). The segments list built by pathSegments is then
                // mutated in place by visitState.
                visitDiv(div, divView, path.b(), pathSegments(path), rootRuntime)
            }
        }
    }

    override fun l(producer: G.l_2) {
        val call = third as w_2
        val tag: t7.c = call.e
        t7.b_2.b()
        t7.b_2.a()
        try {
            // Handles the producer like e handles headers: it is wrapped in s_2 and run on the
            // executor.
            call.f.execute(s_2(this, producer))
        } finally {
            t7.b_2.d()
        }
    }

    fun getListOfPois(context: Context, networkViewModel: NetworkViewModel, sharedViewModel: SharedViewModel): ArrayList<Poi> {
        val list = ArrayList<Poi>()
        // Reading the JSON throws if the "pois" key is missing, since getJSONArray does not return
        // null.
        val json = second as JSONObject?
        if (json != null) {
            val jsonArray = json.getJSONArray("pois")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val poi = Poi(jsonObject)
                // A POI is returned only when the network data can already find it by its lookup
                // key. Missing POIs are requested instead and left out of this result, so a later
                // call may return more entries.
                val value = networkViewModel.networkData.value as NetworkData?
                if (value?.find(poi.lookupKey()) == null) {
                    // Not available yet: ask for it by the id of the saved entry
                    val savedPois = sharedViewModel.getSavedPois(context).value!! as ArrayList<Pair<String, String>>
                    // When no saved pair has the POI's id, requestPoi receives null.
                    val match = savedPois.firstOrNull { it.first == poi.id() }
                    sharedViewModel.requestPoi(context, match?.first)
                } else {
                    list.add(poi)
                }
            }
        } else {
            // With no JSON loaded, the message is logged under the tag in first and an empty list
            // is returned.
            Logger.log(first as String, "getListOfPois not loaded")
        }
        return list
    }

    fun getPoiForId(id: String): Poi? {
        if ((second as JSONObject?) != null) {
            val cache = third as HashMap<String, Poi>
            // Cache hits skip parsing. Only found POIs are cached, so repeated lookups of an
            // unknown id rescan the whole array each time.
            if (cache.containsKey(id)) {
                return cache[id]
            }
            val json = second as JSONObject?
            val jsonArray = json!!.getJSONArray("pois")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val poi = Poi(jsonObject)
                if (poi.id() == id) {
                    // The first POI with a matching id wins; later duplicates are never returned.
                    cache[id] = poi
                    return poi
                }
            }
        } else {
            Logger.log(first as String, "getPoiForId not loaded")
        }
        return null
    }

    /**
     * Left empty, so a disconnect by itself never resumes the continuation.
     */
    override fun onInstallReferrerServiceDisconnected() {}

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        val continuation = third as s8.k_2
        val client = first as InstallReferrerClient
        try {
            // Any response code other than 0 resumes the continuation with an empty string,
            // without reading the referrer.
            if (responseCode == 0) {
                val installReferrer = client.installReferrer.installReferrer
                val preferences = (second as com.zipoapps.premiumhelper.util.s_2).b
                val editor: SharedPreferences.Editor = preferences.b.edit()
                editor.putString("install_referrer", installReferrer)
                // apply writes the preference asynchronously, so the value may not be on disk when
                // the continuation resumes.
                editor.apply()
                val logger = a9.d.a
                logger.p("PremiumHelper")
                logger.a("Install referrer: $installReferrer")
                // The isActive checks keep a cancelled or already resumed continuation from being
                // resumed again.
                if (continuation.isActive) {
                    continuation.resumeWith(Result.success(installReferrer))
                }
            } else if (continuation.isActive) {
                continuation.resumeWith(Result.success(""))
            }
        } catch (e: RemoteException) {
            if (continuation.isActive) {
                continuation.resumeWith(Result.success(""))
            }
            // On RemoteException the method returns before endConnection, so the client connection
            // is left open.
            return
        }
        try {
            // Any failure while closing the connection is swallowed, so it cannot affect the
            // result already delivered.
            client.endConnection()
        } catch (e: Throwable) {
        }
    }

    override fun onReady() {
        val call = third as w_2
        // When call.d.a.clientSendsOneMessage() is true, the ready event is dropped and no task is
        // scheduled.
        if (call.d.a.clientSendsOneMessage()) {
            return
        }
        t7.b_2.b()
        t7.b_2.a()
        try {
            call.f.execute(u_2(this))
        } finally {
            t7.b_2.d()
        }
    }

    fun sendEmail(activity: Activity, email: String, vipEmail: String?, text: String?) {
        (first as x8.d).launch(Dispatchers.Main) {
            // The subject is the app's visible label, and no attachment is added.
            val intent = createEmailIntent(
                null,
                resolveSupportEmail(this@DeparturesFragment, email, vipEmail),
                activity.applicationInfo.loadLabel(activity.packageManager).toString(),
                text
            )
            // The failure is caught inside the coroutine on the main thread, so a missing mail app
            // is logged and reported to Crashlytics rather than crashing.
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                a9.d.a.c("Failed to open email app")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    fun contactSupport(activity: Activity, email: String, vipEmail: String?) {
        val showDialog = z6.n_2.e0
        // The flag z6.n_2.e0, read through the config in second, chooses between the in-app
        // support screen and going straight to the mail app.
        if ((second as D6.f).f(showDialog) as Boolean) {
            val intent = Intent(activity, ContactSupportActivity::class.java)
            intent.putExtra("email", email)
            if (vipEmail != null) {
                // The VIP extra is added only when present, so ContactSupportActivity sees it only
                // for callers that pass one.
                intent.putExtra("email_vip", vipEmail)
            }
            activity.startActivity(intent)
        } else {
            try {
                // This catch only covers errors raised while launching the coroutine, since
                // starting the activity fails inside the coroutine's own handler.
                sendEmail(activity, email, vipEmail, null)
            } catch (e: Exception) {
                a9.d.a.c("Failed to open email app")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    fun visitDiv(div: q0_2, divView: T4.t_2, path: String, segments: ArrayList<String>, runtime: A4.d) {
        // Container types go to visitChildren with their item lists, l0_2 goes to visitState and
        // n0_2 to visitTabs. The remaining listed types only get a runtime attached, with the
        // result discarded. Any other type is skipped.
        when (div) {
            is Z_2 -> visitChildren(div, divView, div.c.A, path, segments, runtime)
            is d0_2 -> visitChildren(div, divView, div.c.y, path, segments, runtime)
            is b0_2 -> visitChildren(div, divView, div.c.u, path, segments, runtime)
            is Z5.h0_2 -> visitChildren(div, divView, div.c.t, path, segments, runtime)
            is l0_2 -> visitState(div.c, divView, path, segments, runtime)
            is n0_2 -> visitTabs(div.c, divView, path, segments, runtime)
            is a0_2 -> attachRuntime(div, divView, path, runtime)
            is c0_2 -> attachRuntime(div, divView, path, runtime)
            is e0_2 -> attachRuntime(div, divView, path, runtime)
            is f0_2 -> attachRuntime(div, divView, path, runtime)
            is g0_2 -> attachRuntime(div, divView, path, runtime)
            is Z5.i0_2 -> attachRuntime(div, divView, path, runtime)
            is j0_2 -> attachRuntime(div, divView, path, runtime)
            is k0_2 -> attachRuntime(div, divView, path, runtime)
            is o0_2 -> attachRuntime(div, divView, path, runtime)
            is p0_2 -> attachRuntime(div, divView, path, runtime)
            is m0_2 -> attachRuntime(div, divView, path, runtime)
        }
    }

    fun visitChildren(div: q0_2, divView: T4.t_2, items: List<q0_2>?, path: String, segments: ArrayList<String>, parentRuntime: A4.d) {
        // Children are visited with the runtime created for this container, so each nested
        // container gets a runtime chained to its parent's.
        val runtime = attachRuntime(div, divView, path, parentRuntime)
        if (runtime != null && items != null) {
            items.forEachIndexed { index, child ->
                visitDiv(child, divView, childPath(path, a.a_2.d0(child.d(), index)), segments, runtime)
            }
        }
    }

    fun visitState(state: Th, divView: T4.t_2, path: String, segments: ArrayList<String>, runtime: A4.d) {
        var stateKey = state.l
        if (stateKey == null) {
            stateKey = state.q
            if (stateKey == null) {
                stateKey = ""
            }
        }
        // The key is pushed for the whole subtree and popped at the end, so callers get the
        // segments list back unchanged. A throw in between would leave the key on the list.
        segments.add(stateKey)
        val joinedPath = segments.joinToString("/")
        val divTag = divView.divTag.a
        // The selected id is looked up in the state cache in second first, then in the N.c map in
        // first under Pair(divTag, joinedPath).
        var selectedId: String? = (second as L4.h_2).c(divTag, joinedPath)
        val states = state.y
        if (selectedId == null) {
            val cache = first as N.c
            selectedId = (cache.b as Map<*, *>)[Pair(divTag, joinedPath)] as String?
            if (selectedId == null) {
                // Fall back to the bound variable, then the default expression, then the first state
                val variableName = state.x
                val variableValue: String?
                if (variableName != null) {
                    val variable = runtime.b.h(variableName)
                    // When the variable is missing, toString on the null result still yields a
                    // non-null string, so this branch always sets variableValue once a variable
                    // name exists.
                    variableValue = (variable?.b()).toString()
                } else {
                    variableValue = null
                }
                if (variableValue == null) {
                    val defaultExpression = state.j
                    val defaultId: String?
                    if (defaultExpression != null) {
                        defaultId = defaultExpression.a(runtime.a) as String?
                    } else {
                        defaultId = null
                    }
                    if (defaultId == null) {
                        val firstState = states.firstOrNull()
                        if (firstState != null) {
                            selectedId = firstState.d
                        }
                    } else {
                        selectedId = defaultId
                    }
                } else {
                    selectedId = variableValue
                }
            }
        }
        for (item: Sh in states) {
            // States without a child div are skipped entirely, so they are neither visited nor
            // reported.
            val child = item.c ?: continue
            val stateId = item.d
            val stateChildPath = childPath(path, stateId)
            // Only the selected state's subtree is walked. Every other state's path is passed to
            // the tracker with B4.b_2.h instead.
            if (stateId == selectedId) {
                visitDiv(child, divView, stateChildPath, segments, runtime)
                continue
            }
            val runtimeStore = divView.`getRuntimeStore$div_release`()
            if (runtimeStore != null) {
                val tracker = runtimeStore.g
                if (tracker != null) {
                    tracker.v(runtime, stateChildPath, B4.b_2.h)
                }
            }
        }
        segments.removeLast()
    }

    fun visitTabs(tabs: Ti, divView: T4.t_2, path: String, segments: ArrayList<String>, runtime: A4.d) {
        val dataTag = divView.dataTag.a
        val stateCache = third as L4.h_2
        // Tabs use the dataTag and the map in third keyed by path, whereas visitState uses divTag
        // and the joined segments.
        val indices = stateCache.a[dataTag] as Map<*, *>?
        val savedIndex: Int?
        if (indices != null) {
            savedIndex = indices[path] as Int?
        } else {
            savedIndex = null
        }
        val selectedIndex: Int
        if (savedIndex != null) {
            selectedIndex = savedIndex
        } else {
            val value = (tabs.y.a(runtime.a) as Number).toLong()
            // Clamp to the Int range
            val high = value shr 31
            selectedIndex = if (high != 0L && high != -1L) {
                if (value > 0L) Int.MAX_VALUE else Int.MIN_VALUE
            } else {
                value.toInt()
            }
        }
        tabs.q.forEachIndexed { index, item: Oi ->
            val tabPath = childPath(path, a.a_2.d0(item.a.d(), index))
            // An index outside the tab range matches no tab, so every tab is then reported to the
            // tracker with B4.b_2.i and none is visited.
            if (selectedIndex == index) {
                visitDiv(item.a, divView, tabPath, segments, runtime)
            } else {
                val runtimeStore = divView.`getRuntimeStore$div_release`()
                if (runtimeStore != null) {
                    val tracker = runtimeStore.g
                    if (tracker != null) {
                        tracker.v(runtime, tabPath, B4.b_2.i)
                    }
                }
            }
        }
    }
}
