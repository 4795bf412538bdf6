// Library roles cut from the merged app/mapview/SvgHelper.kt (AndroidSVG document, Glide image reader and
// transcoder, OkHttp optional socket methods, gRPC DNS resolver, premium-helper ad-provider choice, listener
// registry). Its app role, the map page loader (postInitTask), stays in src.
package app.mapview

import adconfig.AdSettings
import adconfig.ConfigKeys
import adenv.AdEnvironment
import ads.AdIdConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import app.jobs.DispatchRunnable
import app.ui.RequestCallback
import app.ui.RequestSource
import bitmap.BitmapResource
import bitmap.ByteBufferState
import bitmap.ImageReader
import changes.ChangeInfo
import checks.Preconditions
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.data.h_2
import com.caverock.androidsvg.SVGParseException
import com.melvovio.isubway.mexico.App
import decode.ImageDecodeOptions
import decodeconfig.DecodeConfig
import engine.Decoder
import engine.ImageReference
import engine.RouteCache
import gif.GifImageDrawable
import header.HeaderParserUtils
import listeners.Listener
import loader.LoadTask
import loader.Loader
import logging.AppLogger
import parser.ParserContext
import pool.ArrayPool
import pool.BitmapPool
import primaryads.PrimaryAdProvider
import registry.ListenerRegistry
import remoteconfig.AdNetwork
import remoteconfig.RemoteConfigStore
import request.RequestContext
import rpc.LogLevel
import rpc.Status
import rpc.StatusFlags
import rpcchannel.BackoffFactory
import rpcchannel.DnsBackoffTask
import rpcchannel.DnsState
import rpcchannel.ErrorRunnable
import secondaryads.SecondaryAdProvider
import svg.DefaultStyle
import svg.FragmentPreviewBinding
import svg.LengthUnit
import svg.RenderState
import svg.SvgBox
import svg.SvgBuilder
import svg.SvgElement
import svg.SvgGroup
import svg.SvgNode
import svg.SvgRoot
import transcode.GifBytesTranscoder
import transcode.Transcoder
import transform.BitmapTransformer
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.net.URL
import java.util.Locale
import java.util.Stack
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.net.ssl.SSLSocket

/**
 * The three untyped slots mean different things per method, and each method casts them to what it
 * needs; calling a method on an instance built for another use fails with a ClassCastException.
 */
class SvgHelper : ImageReader, Transcoder, RequestSource {

    var first: Any?
    var second: Any?
    var third: Any?


    constructor(third: Decoder, second: ParserContext, first: RouteCache) {
        this.third = third
        this.second = second
        this.first = first
    }

    constructor(first: URL, third: DecodeConfig, second: String) {
        this.first = first
        this.third = third
        this.second = second
    }

    /**
     * A null value is passed on as a null float rather than being rejected.
     */
    override fun onValue(value: Any?) {
        val millis = value as Long?
        val asFloat = millis?.toFloat()
        (first as ChangeInfo).update(asFloat, false, true)
    }

    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        // The same buffered stream is read for the type, the orientation and the decode, so it is
        // reset to its mark before each read.
        val stream = (first as h_2).c as ByteBufferState
        stream.reset()
        return BitmapFactory.decodeStream(stream, null, options)
    }

    override fun transcode(resource: ImageReference, options: ImageDecodeOptions): ImageReference? {
        val drawable = resource.get() as Drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            val bitmapResource = BitmapResource.obtain(first as BitmapPool, bitmap)
            return (second as BitmapTransformer).transcode(bitmapResource, options)
        }
        if (drawable is GifImageDrawable) {
            return (third as GifBytesTranscoder).transcode(resource, options)
        }
        return null
    }

    /**
     * Pins the mark limit to the current buffer size so the buffer stops growing; the change is
     * made under the stream's monitor.
     */
    override fun stopGrowingBuffers() {
        val stream = (first as h_2).c as ByteBufferState
        synchronized(stream) {
            stream.markLimit = stream.buffer.size
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    override fun getImageOrientation(): Int {
        val stream = (first as h_2).c as ByteBufferState
        stream.reset()
        return HeaderParserUtils.getOrientation(third as ArrayList<ImageHeaderParser>, stream, second as ArrayPool)
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    override fun getImageType(): ImageHeaderParser.ImageType {
        val stream = (first as h_2).c as ByteBufferState
        stream.reset()
        return HeaderParserUtils.getType(third as ArrayList<ImageHeaderParser>, stream, second as ArrayPool)
    }

    /**
     * The task is posted to the queue, so it runs later and not on the calling thread.
     */
    override fun startRequest(g: RequestCallback) {
        val requestContext = third as RequestContext
        val loader = second as Loader
        val changeInfo = first as ChangeInfo
        LoadTask(
            loader,
            requestContext,
            changeInfo,
            g
        ).also { task ->
            changeInfo.queue.post(task)
        }
    }

    fun registerListener() {
        // A null listener or an empty key registers nothing; the set for a key is created on first
        // use.
        if ((first as Listener?) != null && !TextUtils.isEmpty(second as String?)) {
            val registry = third as ListenerRegistry
            synchronized(registry.listenersByKey) {
                val set: MutableSet<Listener>
                if (registry.listenersByKey.containsKey(second as String)) {
                    set = registry.listenersByKey[second as String]!!
                } else {
                    set = HashSet()
                    registry.listenersByKey[second as String] = set
                }
                if (!set.contains(first as Listener)) {
                    set.add(first as Listener)
                }
            }
        }
    }

    /**
     * An unknown remote value falls back to the key's default, which must itself be a valid
     * AdNetwork name or valueOf throws uncaught.
     */
    fun createAdProvider(store: RemoteConfigStore): AdIdConfig {
        val configKey = ConfigKeys.PH_ADS_PROVIDER
        val key = configKey.key
        val defaultValue = configKey.defaultValue

        val value = store.getValue(store, key, defaultValue) as String
        val adNetwork = try {
            // Locale.ROOT keeps case mapping independent of the device locale, for example the
            // Turkish dotted i.
            AdNetwork.valueOf(value.uppercase(Locale.ROOT))
        } catch (e: IllegalArgumentException) {
            AppLogger.logger.warn(
                "Invalid remote value for for '" + key.javaClass.simpleName + "': " + value + ". Returning key's default value."
            )
            AdNetwork.valueOf((defaultValue as String).uppercase(Locale.ROOT))
        }

        val app = second as App
        val env = first as AdEnvironment
        // Providers are picked by the AdNetwork declaration order, so reordering that enum swaps
        // providers.
        return when (adNetwork.ordinal) {
            0 -> PrimaryAdProvider(env, app, third as AdSettings)
            1 -> SecondaryAdProvider(env, app)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns (-1, -1, -1, -1) when the size is zero or given in percent, em or ex, which have no
     * absolute value without a context.
     */
    fun getDocumentBox(): SvgBox {
        val root = first as SvgRoot
        val svgLength = root.width
        val svgLength2 = root.height
        if (svgLength == null || svgLength.isZero()) {
            return SvgBox(-1.0f, -1.0f, -1.0f, -1.0f)
        }
        val unit = svgLength.unit
        if (unit == LengthUnit.percent || unit == LengthUnit.em || unit == LengthUnit.ex) {
            return SvgBox(-1.0f, -1.0f, -1.0f, -1.0f)
        }
        val width = svgLength.floatValue()
        val height: Float
        if (svgLength2 == null) {
            val viewBox = (first as SvgRoot).viewBox
            if (viewBox != null) {
                // With no height, the viewBox ratio is used; width 200 and a 100x50 viewBox give
                // height 100.
                height = (width * viewBox.height) / viewBox.width
            } else {
                height = width
            }
        } else {
            if (svgLength2.isZero()) {
                return SvgBox(-1.0f, -1.0f, -1.0f, -1.0f)
            }
            val unit2 = svgLength2.unit
            if (unit2 == LengthUnit.percent || unit2 == LengthUnit.em || unit2 == LengthUnit.ex) {
                return SvgBox(-1.0f, -1.0f, -1.0f, -1.0f)
            }
            height = svgLength2.floatValue()
        }
        return SvgBox(0.0f, 0.0f, width, height)
    }

    /**
     * Uses second as the name, third as the parameter types and first as the required return type;
     * a null first accepts any return type.
     */
    fun findMethod(clazz: Class<*>): Method? {
        val foundMethod = findPublicMethod(clazz, second as String, third as Array<Class<*>>?)
        if (foundMethod != null) {
            val returnType = first as Class<*>?
            if (returnType != null && !returnType.isAssignableFrom(foundMethod.returnType)) {
                return null
            }
        }
        return foundMethod
    }

    /**
     * A missing method throws an AssertionError, and an InvocationTargetException reaches the
     * caller unwrapped.
     */
    fun invokeSocketMethod(socket: SSLSocket, vararg os: Any?): Any? {
        val method = findMethod(socket.javaClass)
            ?: throw AssertionError("Method $second not supported for object $socket")
        return try {
            method.invoke(socket, *os)
        } catch (e2: IllegalAccessException) {
            val assertionError = AssertionError("Unexpectedly could not call: $method")
            assertionError.initCause(e2)
            throw assertionError
        }
    }

    /**
     * A missing or inaccessible method is ignored. A RuntimeException from the target is rethrown
     * as it is, and any other exception is wrapped in an AssertionError.
     */
    fun invokeSocketMethodQuietly(socket: SSLSocket, vararg os: Any?) {
        try {
            val method = findMethod(socket.javaClass)
            if (method != null) {
                try {
                    method.invoke(socket, *os)
                } catch (e: IllegalAccessException) {
                    // An inaccessible method is skipped silently.
                }
            }
        } catch (e2: InvocationTargetException) {
            val targetException = e2.targetException
            if (targetException is RuntimeException) {
                throw targetException
            }
            val assertionError = AssertionError("Unexpected exception")
            assertionError.initCause(targetException)
            throw assertionError
        }
    }

    /**
     * Unwraps target exceptions as the quiet variant does, but a missing method still throws an
     * AssertionError.
     */
    fun invokeSocketMethodOrThrow(socket: SSLSocket, vararg os: Any?): Any? {
        return try {
            invokeSocketMethod(socket, *os)
        } catch (e: InvocationTargetException) {
            val targetException = e.targetException
            if (targetException is RuntimeException) {
                throw targetException
            }
            val assertionError = AssertionError("Unexpected exception")
            assertionError.initCause(targetException)
            throw assertionError
        }
    }


    fun onError(status: Status) {
        // An OK status is rejected; the error is handled on the synchronization context.
        Preconditions.checkArgument("the error status must not be OK", !status.isOk())
        (third as DnsState).syncContext.execute(ErrorRunnable(17, this, status))
    }

    fun renderPicture(): Picture {
        val root = first as SvgRoot
        val viewBox = root.viewBox
        val svgLength = root.width

        // Both sides absolute and not percent: each is rounded up, so 10.2 by 5.0 becomes an 11 by
        // 5 picture.
        if (svgLength != null && svgLength.unit != LengthUnit.percent) {
            val svgLength2 = root.height
            if (svgLength2 != null && svgLength2.unit != LengthUnit.percent) {
                val widthInPx = svgLength.floatValue()
                val heightInPx = svgLength2.floatValue()
                return renderToPicture(
                    Math.ceil(widthInPx.toDouble()).toInt(),
                    Math.ceil(heightInPx.toDouble()).toInt()
                )
            }
        }

        if (svgLength != null && viewBox != null) {
            val valueInPx2 = svgLength.floatValue()
            // Width 300 and a viewBox of 600x400 give height 300 * 400 / 600 = 200.
            val heightFromRatio = viewBox.height * valueInPx2 / viewBox.width
            return renderToPicture(
                Math.ceil(valueInPx2.toDouble()).toInt(),
                Math.ceil(heightFromRatio.toDouble()).toInt()
            )
        } else {
            val svgLength2 = root.height
            if (svgLength2 != null && viewBox != null) {
                val valueInPx = svgLength2.floatValue()
                return renderToPicture(
                    Math.ceil((viewBox.width * valueInPx / viewBox.height).toDouble()).toInt(),
                    Math.ceil(valueInPx.toDouble()).toInt()
                )
            } else {
                // Without enough size information, a 512x512 picture is recorded.
                return renderToPicture(512, 512)
            }
        }
    }

    /**
     * Recording always ends, so an empty document still yields a valid, blank Picture.
     */
    fun renderToPicture(width: Int, height: Int): Picture {
        val picture = Picture()
        val canvas: Canvas = picture.beginRecording(width, height)
        val viewPort = SvgBox(0.0f, 0.0f, width.toFloat(), height.toFloat())
        val renderer = FragmentPreviewBinding()
        renderer.canvas = canvas
        renderer.document = this

        val svgRoot = first as SvgRoot?
        if (svgRoot == null) {
            Log.w("SVGAndroidRenderer", "Nothing to render. Document is empty.")
        } else {
            val viewBox = svgRoot.viewBox
            val preserveRatio = svgRoot.preserveAspectRatio
            renderer.state = RenderState()
            renderer.stateStack = Stack()
            renderer.updateStyle(renderer.state!!, DefaultStyle.create())
            renderer.state!!.viewPort = null
            renderer.state!!.spacePreserve = false
            // The state stack starts with a copy of the default state.
            renderer.stateStack!!.push(RenderState(renderer.state!!))
            renderer.canvasStack = Stack()
            renderer.parentStack = Stack()
            svgRoot.spacePreserve?.let { renderer.state!!.spacePreserve = it }
            // The push and pop around render keep the root's changes out of the base state.
            renderer.statePush()
            val actualPort = SvgBox(viewPort)
            // Each side is resolved with the renderer and the current viewport side as reference.
            svgRoot.width?.let { actualPort.width = it.floatValueIn(renderer, actualPort.width) }
            svgRoot.height?.let { actualPort.height = it.floatValueIn(renderer, actualPort.height) }
            renderer.render(svgRoot, actualPort, viewBox, preserveRatio)
            renderer.statePop()
        }
        picture.endRecording()
        return picture
    }

    @Suppress("UNCHECKED_CAST")
    fun resolveReference(reference: String?): SvgElement? {
        if (reference == null) {
            return null
        }
        var value: String = reference
        // One matching pair of quotes is stripped and escaped quotes inside are restored, so
        // "\"#a\"" becomes "#a".
        if (value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length - 1).replace("\\\"", "\"")
        } else if (value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length - 1).replace("\\'", "'")
        }
        // CSS escapes: a backslash-newline is removed as a line continuation, and \A becomes a
        // newline.
        val unescaped = value.replace("\\\n", "").replace("\\A", "\n")
        // A lone "#" or a value without a leading "#" resolves to null.
        if (unescaped.length > 1 && unescaped.startsWith("#")) {
            val id = unescaped.substring(1)
            val element: SvgElement?
            if (id.isNotEmpty()) {
                if (id == (first as SvgRoot).id) {
                    element = first as SvgRoot
                } else {
                    // Misses are cached as null too; containsKey tells a cached miss from an id
                    // that was never looked up, so unknown ids do not walk the tree again.
                    val cache = third as HashMap<String, SvgElement?>
                    if (cache.containsKey(id)) {
                        element = cache[id]
                    } else {
                        element = findNodeById(first as SvgRoot, id)
                        cache[id] = element
                    }
                }
            } else {
                element = null
            }
            return element
        }
        return null
    }

    /**
     * A handle whose task has neither started nor been cancelled means a backoff is pending, so no
     * second one is scheduled.
     */
    fun scheduleDnsBackoff() {
        val state = third as DnsState
        val handle = state.backoffHandle
        if (handle != null) {
            val flags = handle.runnable as StatusFlags
            if (!flags.started && !flags.cancelled) {
                return
            }
        }
        // The policy is kept between calls, so each new backoff takes the next delay from the same
        // policy.
        if (state.backoffPolicy == null) {
            state.backoffPolicy = BackoffFactory.create()
        }
        val delay = state.backoffPolicy!!.nextBackoffNanos()
        state.channelLogger.log(LogLevel.DEBUG, "Scheduling DNS resolution backoff for {0} ns", delay)
        state.backoffHandle = state.syncContext.schedule(
            DnsBackoffTask(state, 0),
            delay,
            TimeUnit.NANOSECONDS,
            state.transportFactory.delegate.scheduledExecutor
        )
    }

    /**
     * Static utility methods.
     */
    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun findNodeById(group: SvgGroup, targetId: String): SvgElement? {
            val self = group as SvgElement
            if (targetId == self.id) {
                return self
            }
            for (child in group.children as List<SvgNode>) {
                if (child !is SvgElement) continue
                if (targetId == child.id) {
                    return child
                }
                if (child is SvgGroup) {
                    val inChild = findNodeById(child, targetId)
                    if (inChild != null) {
                        return inChild
                    }
                }
            }
            return null
        }

        @JvmStatic
        @Throws(SVGParseException::class)
        fun parse(stream: ByteArrayInputStream): SvgHelper? {
            var input: InputStream = stream
            val builder = SvgBuilder()
            builder.document = null
            builder.currentElement = null
            builder.ignoring = false
            builder.inMetadata = false
            builder.metadataTag = null
            builder.metadataText = null
            builder.inStyle = false
            builder.styleText = null
            // mark and reset below need mark support, so a stream without it is buffered.
            if (!stream.markSupported()) {
                input = BufferedInputStream(stream)
            }
            try {
                input.mark(3)
                // Reads two bytes little-endian; the gzip header bytes 0x1f 0x8b give 31 + 139 *
                // 256 = 35615. A stream shorter than two bytes yields -1 reads and no match.
                val magic = input.read() + (input.read() shl 8)
                input.reset()
                // 35615 is the gzip magic number read little-endian
                if (magic == 35615) {
                    // Buffered again so that the mark(4096) below is supported on the decompressed
                    // data.
                    input = BufferedInputStream(GZIPInputStream(input))
                }
            } catch (e: IOException) {
                // The header check failed; the stream is parsed as it is.
            }
            try {
                input.mark(4096)
                builder.parse(input)
            } finally {
                try {
                    input.close()
                } catch (e: IOException) {
                    Log.e("SVGParser", "Exception thrown closing input stream")
                }
            }
            // Null when parsing produced no document.
            return builder.document
        }

        @JvmStatic
        fun findPublicMethod(clazz: Class<*>?, methodName: String, paramTypes: Array<Class<*>>?): Method? {
            if (clazz == null) return null
            val method: Method
            try {
                // Non-public classes are skipped in favour of their superclass
                if ((clazz.modifiers and Modifier.PUBLIC) == 0) {
                    return findPublicMethod(clazz.superclass, methodName, paramTypes)
                }
                method = clazz.getMethod(methodName, *(paramTypes ?: arrayOf()))
            } catch (ex: NoSuchMethodException) {
                return null
            }
            if ((method.modifiers and Modifier.PUBLIC) == 0) {
                return null
            }
            return method
        }
    }
}
