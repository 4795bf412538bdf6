package app.core2

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PictureDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Process
import android.util.Log
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import buffers.DataBuffer
import buffers.FilePath
import bytes.ByteBufferFiles
import cities.CityRegistry
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import com.bumptech.glide.manager.l_2
import com.caverock.androidsvg.SVGParseException
import com.google.gson.internal.ObjectConstructor
import encoding.EncodeMode
import encoding.EncodeOptions
import encoding.FileEncoder
import functions.Mapper
import gif.AnimatedGif
import gif.GifFrameSource
import helper.HelperInstance
import keys.DigestContainer
import logging.Logger
import nav.ScreenHost
import pathops.PathOps
import pools.InstanceFactory
import prefs.PrefsStore
import rating.RateBarStyle
import reporting.ErrorReporter
import resources.ResourceHolder
import support.Contract
import svgdoc.SvgDocument
import svgtree.SvgBox
import svgtree.SvgRoot
import svgtree.ViewBoxHolder
import temporal.TemporalLookup
import temporal.TemporalSource
import temporal.TimeField
import zones.ZoneKey
import zones.ZoneShift
// [lines 57-60 stand in src/main/java/app/core2/AppHelper.kt]
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.TreeMap

/**
 * A helper serving several roles; what some of them return depends on [kind].
 */
class AppHelper(@JvmField val kind: Int) : InstanceFactory, Mapper, Contract, FileEncoder, TemporalLookup,
    Lifecycle, l_2, ObjectConstructor<Any> {

    /**
     * Both arguments are ignored; this always builds kind 23.
     */
    constructor(host: ScreenHost, manager: FragmentManager) : this(23)

    /**
     * Creates a SHA-256 digest container
     */
    override fun create(): Any {
        try {
            // Every Java platform must provide SHA-256, so this wrap into an unchecked exception
            // should not be reached.
            return DigestContainer(MessageDigest.getInstance("SHA-256"))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    override fun apply(t: Any?): Any? = t

    override fun removeListener(listener: LifecycleListener) {}

    /**
     * Listeners are started at once and never stored, and removeListener does nothing, so no stop
     * or destroy callback ever follows.
     */
    override fun addListener(listener: LifecycleListener) = listener.onStart()

    override fun encode(obj: Any, file: File, options: EncodeOptions): Boolean {
        // Only IOException is handled. A holder that isn't an AnimatedGif, or a frame loader that
        // isn't a GifFrameSource, throws ClassCastException.
        val drawable = (obj as ResourceHolder<*>).get() as AnimatedGif
        return try {
            // The read-only view has its own position, so writing it leaves the decoder's buffer
            // untouched.
            ByteBufferFiles.toFile(
                (drawable.state.frameLoader as GifFrameSource).decoder.data.asReadOnlyBuffer(),
                file
            )
            true
        } catch (e3: IOException) {
            // Level 5 is Log.WARN.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e3)
            }
            false
        }
    }

    override fun construct(): Any {
        // Kind 24 gives a sorted TreeMap, whose keys must be mutually comparable. Every other kind
        // gives an insertion-ordered LinkedHashSet.
        return when (kind) {
            24 -> TreeMap<Any, Any>()
            else -> LinkedHashSet<Any>()
        }
    }

    override fun encodeMode(options: EncodeOptions): EncodeMode = EncodeMode.SOURCE

    override fun resolve(source: TemporalSource): Any? {
        // Kind 16 queries the source with this helper. Other kinds read the offset field and give
        // null when the source lacks it.
        return when (kind) {
            16 -> source.query(this) as ZoneKey?
            else -> if (source.isSupported(TimeField.OFFSET_SECONDS)) {
                ZoneShift.ofSeconds(source.get(TimeField.OFFSET_SECONDS))
            } else null
        }
    }

    override fun toString(): String {
        return when (kind) {
            2 -> "IdentityFunction"
            9 -> "SubscriptionItem{id='v2_monthly' , basePlanId='p1m', offerId='null', type='subs'}"
            else -> super.toString()
        }
    }

    /**
     * A method to create a SVG's PictureDrawable
     * @param inputStream
     * @return PictureDrawable
     */
    fun svgToPictureDrawable(inputStream: ByteArrayInputStream?): PictureDrawable? {
        var pictureDrawable: PictureDrawable? = null
        // Only parse errors are caught and give null. The IllegalArgumentException for an empty
        // root reaches the caller.
        try {
            val svg = SvgDocument.getFromInputStream(inputStream)
            val root: ViewBoxHolder = (svg.root as SvgRoot?)
                ?: throw IllegalArgumentException("SVG document is empty")
            val viewBox = root.viewBox
            // A RectF takes left, top, right, bottom, so the viewBox maxima give its far edges.
            val bounds: RectF? = if (viewBox == null) {
                null
            } else {
                RectF(viewBox.minX, viewBox.minY, viewBox.maxX(), viewBox.maxY())
            }
            // Check if the SVG has a viewBox, if not, set default dimensions
            val width: Float
            val height: Float
            if (bounds != null) {
                width = bounds.width()
                height = bounds.height()
            } else {
                if (svg.root as SvgRoot? == null) throw IllegalArgumentException("SVG document is empty")
                width = svg.documentBox().width
                if (svg.root as SvgRoot? == null) throw IllegalArgumentException("SVG document is empty")
                height = svg.documentBox().height
            }
            // A viewBox is added only when the SVG lacks one and both document sizes are positive,
            // so the picture can scale to the drawable's bounds. A zero-sized document is rendered
            // without one.
            if (bounds == null && width > 0f && height > 0f) {
                val target: ViewBoxHolder = (svg.root as SvgRoot?)
                    ?: throw IllegalArgumentException("SVG document is empty")
                target.viewBox = SvgBox(0f, 0f, width, height)
            }
            pictureDrawable =
                PictureDrawable(svg.renderPicture())
        } catch (e: SVGParseException) {
            // An unparsable SVG yields no drawable
        }
        return pictureDrawable
    }

    /**
     * Get an application label
     * @param context
     * @return appLabel (String)
     */
    fun getAppLabel(context: Context): String {
        return try {
            // A labelRes of 0 means the label is not a string resource. Any exception gives an
            // empty string.
            if (context.getApplicationInfo().labelRes == 0) {
                context.getApplicationInfo().nonLocalizedLabel.toString()
            } else {
                context.getString(context.getApplicationInfo().labelRes)
            }
        } catch (ignored: Exception) {
            ""
        }
    }

    /**
     * Get the very first application install time
     * @param context
     * @return firstInstallTime (Long)
     */
    fun getFirstInstallTime(context: Context): Long {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: Throwable) {
            // On failure this is the time of the call, so repeated calls can disagree.
            System.currentTimeMillis()
        }
    }

    /**
     * Get a name of the current process
     * @param application
     * @return currentProcessName (String)
     */
    fun getCurrentProcessName(application: Application): String? {
        runCatching {
            val pid = Process.myPid()
            val manager =
                application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processes =
                manager.runningAppProcesses
            if (processes != null) {
                for (processInfo in processes) {
                    if (processInfo.pid == pid) {
                        // runCatching is inline, so this return leaves the method. Any exception,
                        // a null process list or no matching pid gives null.
                        return processInfo.processName
                    }
                }
            }
        }
        return null
    }

    /**
     * Get a name of the current application version
     * @param context
     * @return versionName (String)
     */
    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(
                context.packageName, 0
            ).versionName ?: "unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorReporter.report(e)
            "NameNotFound"
        }
    }

    /**
     * Check whether the current process is the main one
     * @param application
     * @return isMainProcess (Boolean)
     */
    fun isMainProcess(application: Application): Boolean {
        val name = getCurrentProcessName(application)
        // An unknown process name counts as the main process.
        return name.isNullOrEmpty() || name == application.packageName
    }

    fun openUrl(context: Activity, url: String?) {
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW)

            intent.setData(Uri.parse(url))
            context.startActivity(intent)
            // This runs only after startActivity succeeds. Any failure, including no app to handle
            // the URL, is reported instead of thrown.
            HelperInstance.get().f()
        }.exceptionOrNull()?.let { ErrorReporter.report(it) }
    }

    /**
     * A companion object for the class
     */
    companion object {

        var mainInstance: AppHelper? = null

        var secondaryInstance: AppHelper? = null

        var tertiaryInstance: AppHelper? = null

        var quaternaryInstance: AppHelper? = null

        /**
         * Create a color list that dims the color for the disabled state
         * @param context
         * @param color
         * @return ColorStateList
         */
        fun createColorStateList(context: Context, color: Int): ColorStateList {
            // The color parameter is a resource id. The disabled variant keeps the RGB at alpha
            // 176 of 255, about 69%: 0xFF2196F3 becomes 0xB02196F3.
            val colorInt = ContextCompat.getColor(context, color)
            val colors = intArrayOf(
                Color.argb(176, Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt)), colorInt
            )
            // The disabled state comes first because the first matching state set wins.
            return ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled), intArrayOf(
                        android.R.attr.state_enabled
                    )
                ), colors
            )
        }

        /**
         * Creating a rounded shape
         * @param context
         * @param rateBarStyle
         * @return GradientDrawable
         */
        fun createRoundedDrawable(context: Context, rateBarStyle: RateBarStyle): GradientDrawable {
            val roundedDrawable = GradientDrawable()
            // 8 dp truncated to whole pixels: at density 1.33125 this is 10.65, so 10 px.
            val cornerRadiusPx: Int = (8 * Resources.getSystem().getDisplayMetrics().density).toInt()
            roundedDrawable.setCornerRadius(cornerRadiusPx.toFloat())
            @ColorInt val color = ContextCompat.getColor(context, rateBarStyle.colorRes)
            roundedDrawable.setColor(color)
            return roundedDrawable
        }

        /**
         * A method to create a Ripple Drawable
         * @param context
         * @param style
         * @param defaultRateBarStyle
         * @return RippleDrawable
         */
        fun createRippleDrawable(context: Context, style: RateBarStyle, defaultRateBarStyle: RateBarStyle): RippleDrawable {
            @ColorInt val colorState = ContextCompat.getColor(context, defaultRateBarStyle.colorRes)
            val colors = intArrayOf(ContextCompat.getColor(context, style.pressedColorRes), colorState, ContextCompat.getColor(context, style.disabledColorRes))
            // The empty set matches every state, so it stays last and covers whatever is neither
            // pressed nor enabled.
            val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_enabled), intArrayOf())
            val myList = ColorStateList(states, colors)
            // The ripple's content takes the shape colour from style, not from
            // defaultRateBarStyle.
            val normalShapeDrawable = createRoundedDrawable(context, style)
            return RippleDrawable(myList, normalShapeDrawable, null)
        }

        /**
         * Converts text to a path through a buffer
         * @param text
         * @param noIndex
         * @return FilePath
         */
        fun toBufferSource(text: String, noIndex: Boolean): FilePath {
            val buffer = DataBuffer()
            buffer.writeText(text)
            return PathOps.toPath(buffer, noIndex)
        }
// [lines 383-395 stand in src/main/java/app/core2/AppHelper.kt]

        /**
         * Find maps for the active city
         * @param context
         * @param raw
         * @return [JSONArray]
         */
        // [lines 403-420 stand in src/main/java/app/core2/AppHelper.kt]
                            CityRegistry.getInstance()
                            PrefsStore.getInstance()
                            // [lines 423-441 stand in src/main/java/app/core2/AppHelper.kt]
        fun getRecentStations(context: Context): ArrayList<Pair<String, String>> {
            Logger.log("e", "getRecentStationIds")
            // [lines 444-471 stand in src/main/java/app/core2/AppHelper.kt]
            Logger.log("e", "getSaved [$ids]")
            return ids
        }

        // [lines 476-503 stand in src/main/java/app/core2/AppHelper.kt]
            Logger.log("e", "saving [$ids]")
            // commit writes synchronously and replaces the whole saved list.
            ed.commit()
        }
    }
}
