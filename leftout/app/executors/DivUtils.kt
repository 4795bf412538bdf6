package app.executors

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.TypedValue
import android.widget.EditText
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import app.R
import app.asset.AssetRetrieverFactory
import app.binding.ActionLogId
import app.binding.BindingContext
import app.binding.DivView
import app.binding.ItemsProvider
import app.bitmap.BitmapDecoderWrapper
import app.bitmap.BitmapEncoder
import app.bitmap.DefaultHeaderParser
import app.bitmap.Downsampler
import app.bitmap.DownsamplerDecoder
import app.bitmap.ExifHeaderParser
import app.bitmap.FrameBitmapDecoder
import app.bitmap.ImageDecoderAdapter
import app.bitmap.MoveInfo
import app.bitmap.RecyclableBufferedInputStream
import app.bitmap.VideoFrameDecoder
import app.buffer.BufferUtils
import app.bytes.BytesTranscoder
import app.checks.ObjectChecks
import app.city.City
import app.contrast.ContrastLevel
import app.convert.ValueConverters
import app.core2.AppHelper
import app.coroutine.ScopedCoroutine
import app.dispatch.ResultsAdapter
import app.div.ContainerDiv
import app.div.CustomDiv
import app.div.Div
import app.div.GalleryDiv
import app.div.GifImageDiv
import app.div.GridDiv
import app.div.ImageDiv
import app.div.IndicatorDiv
import app.div.InputDiv
import app.div.PagerDiv
import app.div.SelectDiv
import app.div.SeparatorDiv
import app.div.SliderDiv
import app.div.StateDiv
import app.div.SwitchDiv
import app.div.TabsDiv
import app.div.TextDiv
import app.div.VideoDiv
import app.drawable.AnimatedDecoder
import app.drawable.UriDrawableDecoder
import app.drawablebytes.DrawableBytesTranscoder
import app.encoding.StructureDecoder
import app.encoding.StructureEncoder
import app.errors.ExceptionUtils
import app.frames.GifFrameSource
import app.gif.GifBufferDecoder
import app.gif.GifImage
import app.gif.GifStreamDecoder
import app.image.Decoder
import app.image.HeaderParser
import app.items.DivItem
import app.jsondata.RawJsonData
import app.jsondata.StoredRawJson
import app.loader.AssetLoaderFactory
import app.loader.ContextLoaderFactory
import app.loader.DataHandler
import app.loader.FileLoaderFactory
import app.loader.ImageUrl
import app.loader.LoaderFactories
import app.loader.ResourceLoaderFactory
import app.loader.StreamLoaderFactory
import app.loader.UriLoaderFactory
import app.map.AppConfig
import app.map.CoroutineBuildersKt
import app.map.RouteLoader
import app.mediastore.MediaStoreLoaderFactory
import app.mediastore.UrlStreamFactory
import app.nested.NestedItemsProvider
import app.parsing.ParsingErrorReason
import app.paths.DivPaths
import app.pool.ArrayPool
import app.provider.ComponentProvider
import app.rawjson.ActionOnError
import app.rawjson.RawJsonRepository
import app.retriever.BufferRetrieverFactory
import app.rewind.RewinderFactory
import app.scheduler.TaskScheduler
import app.serial.BasePolymorphicSerializer
import app.serial.ContextCombiner
import app.serialerrors.SerializationErrors
import app.state.StatePath
import app.statement.Statement
import app.statements.StatementsBuilder
import app.storedvalue.ArrayStoredValue
import app.storedvalue.BooleanStoredValue
import app.storedvalue.ColorStoredValue
import app.storedvalue.DictStoredValue
import app.storedvalue.DoubleStoredValue
import app.storedvalue.IntegerStoredValue
import app.storedvalue.StoredValueType
import app.storedvalue.StringStoredValue
import app.storedvalue.UrlStoredValue
import app.subscription.Logger
import app.transactions.TransactionRunner
import app.transcode.GifBytesTranscoder
import app.ui.ThemedContext
import app.values.ColorValue
import app.values.UrlValue
import app.video.VideoRetrieverFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.data.InputStreamRewinder
import com.yandex.div.core.expression.storedvalues.StoredValueDeclarationException
import com.yandex.div.json.ParsingException
import com.yandex.div.storage.RawJsonRepositoryException
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.MalformedURLException
import java.net.URL
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.Callable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.math.pow
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONException
import org.json.JSONObject

abstract class DivUtils {

    companion object{
// [lines 154-168 stand in src/main/java/app/executors/DivUtils.kt]
        @Volatile
        @JvmField
        var errorHandler: ResultsAdapter? = null

        // [lines 173-177 stand in src/main/java/app/executors/DivUtils.kt]
        }

        /**
         * Reports errors that have no consumer. A null becomes a NullPointerException. The listed
         * types pass through unchanged, and anything else is wrapped in UndeliverableException
         * with the original as cause.
         */
        @JvmStatic
        fun onError(throwable: Throwable?) {
            // errorHandler is volatile. Reading it once keeps a single handler for the whole call
            // even if it is reassigned meanwhile.
            val handler = errorHandler
            val error: Throwable = if (throwable == null) {
                NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.")
            } else if (throwable !is OnErrorNotImplementedException && throwable !is MissingBackpressureException
                && throwable !is IllegalStateException && throwable !is NullPointerException
                && throwable !is IllegalArgumentException && throwable !is CompositeException
            ) {
                UndeliverableException(
                    "The exception could not be delivered to the consumer because it has already canceled/disposed the flow or the exception has nowhere to go to begin with. Further reading: https://github.com/ReactiveX/RxJava/wiki/What's-different-in-2.0#error-handling | "
                            + throwable, throwable
                )
            } else {
                throwable
            }
            if (handler != null) {
                try {
                    handler.accept(error)
                    // Once the handler accepts the error, reporting ends here and the thread's
                    // uncaught handler is not invoked.
                    return
                } catch (e: Throwable) {
                    e.printStackTrace()
                    val thread = Thread.currentThread()
                    thread.uncaughtExceptionHandler.uncaughtException(thread, e)
                }
            }
            error.printStackTrace()
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, error)
        }

        /**
         * Runs block immediately on the caller's thread with other as receiver and r_ as
         * completion, then completes r_ with the result without dispatching. Returns
         * COROUTINE_SUSPENDED when the block suspends or r_ must wait for children. Otherwise it
         * returns the unboxed final state or throws its cause.
         */
        @JvmStatic
        fun awaitWithDispatch(
            r_: ScopedCoroutine,
            alwaysThrow: Boolean,
            other: ScopedCoroutine,
            block: suspend ScopedCoroutine.() -> Any?
        ): Any? {
            val result: Any? = try {
                block.startCoroutineUninterceptedOrReturn(other, r_)
            } catch (cancellationException2: DispatchException) {
                val cause: Throwable = cancellationException2.b
                r_.makeCompleting(RouteLoader(false, cause))
                throw cause
            } catch (cancellationException3: Throwable) {
                RouteLoader(false, cancellationException3)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            val state = r_.makeCompletingOnce(result)
            // Children are still running, so completion is deferred and the caller sees
            // suspension.
            if (state === CoroutineBuildersKt.completingWaitingChildren) {
                return COROUTINE_SUSPENDED
            }
            r_.afterCompletionUndispatched()
            // A failed final state always throws, except in the timeout case below, which applies
            // only when alwaysThrow is false.
            if (state is RouteLoader) {
                if (!alwaysThrow) {
                    val cause = state.cause
                    // a timeout of this very coroutine hands back the block's own result
                    if (cause is TimeoutCancellationException && cause.b === r_) {
                        if (result is RouteLoader) {
                            throw result.cause
                        }
                        return result
                    }
                }
                throw state.cause
            }
            return CoroutineBuildersKt.unboxState(state)
        }

        /**
         * Throws IllegalStateException (via error) when the themed foreground has too little
         * contrast with the background, after blending its alpha over it. The required ratio is
         * 4.5 for normal text and 3.0 for large text and non-text UI. Example: 0xFF777777 on white
         * gives about 4.48, which fails for normal text but passes at 3.0.
         */
        @JvmStatic
        fun checkContrastRatio(
            context: ThemedContext,
            foregroundAttrRes: Int,
            backgroundAttrRes: Int,
            opacityAttrRes: Int?,
            textType: ContrastLevel
        ) {
            val requiredRatio = when (textType) {
                ContrastLevel.NORMAL_TEXT -> 4.5
                ContrastLevel.LARGE_TEXT, ContrastLevel.NON_TEXT_UI -> 3.0
            }

            // Resolve foreground and background colors
            val foregroundColor = resolveThemeColor(context, foregroundAttrRes)
            val backgroundColor = resolveThemeColor(context, backgroundAttrRes)

            // Get opacity (alpha) of the foreground if opacityAttrRes is provided
            val contentAlpha: Float = if (opacityAttrRes != null) {
                resolveOpacity(context, opacityAttrRes)
            } else {
                1.0f // Default opacity to 1 if not provided
            }
            // If colorSurface resolves to 0, use the fallback color instead
            val adjustedBackgroundColor = if (backgroundColor == 0 && backgroundAttrRes == R.attr.colorSurface) {
                ContextCompat.getColor(context, R.color.white)
            } else {
                backgroundColor
            }

            // Split colors into normalized RGB channels
            val fgRgb = rgbToDoubles(foregroundColor)
            // Only the RGB bits are read, so any alpha in the resolved colors is ignored.
            // Translucency comes only from contentAlpha.
            val (fgR, fgG, fgB) = fgRgb
            val bgRgb = rgbToDoubles(adjustedBackgroundColor)
            val (bgR, bgG, bgB) = bgRgb

            // Apply opacity to the foreground color

            val fgRAdjusted = contentAlpha * fgR + (1 - contentAlpha) * bgR
            val fgGAdjusted = contentAlpha * fgG + (1 - contentAlpha) * bgG
            val fgBAdjusted = contentAlpha * fgB + (1 - contentAlpha) * bgB


            // Calculate luminance for both colors
            val foregroundLuminance =
                0.2126 * toLinearChannel(fgRAdjusted) + 0.7152 * toLinearChannel(fgGAdjusted) + 0.0722 * toLinearChannel(fgBAdjusted)
            val backgroundLuminance = 0.2126 * toLinearChannel(bgR) + 0.7152 * toLinearChannel(bgG) + 0.0722 * toLinearChannel(bgB)

            // Calculate contrast ratio using the formula: (L1 + 0.05) / (L2 + 0.05)
            val ratio = (Math.max(foregroundLuminance, backgroundLuminance) + 0.05) /
                    (Math.min(foregroundLuminance, backgroundLuminance) + 0.05)

            // Check if the contrast ratio passes the required threshold
            if (ratio < requiredRatio) {
                error(
                    "Contrast ratio $ratio too low between the content: ${findResourceName(foregroundAttrRes)} " +
                            "and the background: ${findResourceName(backgroundAttrRes)}. Content alpha: $contentAlpha"
                )
            }
        }


        /**
         * Scans every R.attr field by reflection on each call. Returns the first field whose value
         * equals attr, or null when none does.
         */
        @JvmStatic
        fun findResourceName(attr: Int): String? {
            for (field in R.attr::class.java.fields) {
                if (field.getInt(null) == attr) {
                    return field.name
                }
            }
            return null
        }

        /**
         * Resolves with references followed. A result that still names a resource is loaded
         * through Resources.getColor; otherwise the inline data is taken as the ARGB value. Throws
         * IllegalArgumentException when the theme lacks the attribute.
         */
        @JvmStatic
        fun resolveThemeColor(context: ThemedContext, @AttrRes attr: Int): Int {
            val value = TypedValue()
            if (!context.theme.resolveAttribute(attr, value, true)) {
                throw IllegalArgumentException("Attribute not found in theme: ${findResourceName(attr)}")
            }
            return if (value.resourceId != 0) {
                context.resources.getColor(value.resourceId)
            } else {
                value.data
            }
        }

        // Helper function to extract the alpha (opacity) value from an attribute resource
        private fun resolveOpacity(context: ThemedContext, opacityAttrRes: Int): Float {
            val typedValue = TypedValue()

            // Resolve the attribute, returning true if it's found
            val found = context.theme.resolveAttribute(opacityAttrRes, typedValue, true)

            // If the attribute isn't found, throw an exception
            if (!found) {
                throw IllegalArgumentException("Attribute not found in theme: ${findResourceName(opacityAttrRes)}")
            }

            // Check the type of the resolved value and calculate the float alpha
            return when (typedValue.type) {
                TypedValue.TYPE_FLOAT -> typedValue.float
                TypedValue.TYPE_DIMENSION -> throw IllegalArgumentException("Attribute is dimension; expected fraction or float.")
                TypedValue.TYPE_FRACTION -> typedValue.getFraction(1.0f, 1.0f) // Fraction to float
                TypedValue.TYPE_INT_DEC, TypedValue.TYPE_INT_HEX -> typedValue.data.toFloat() // Integer to float
                else -> throw IllegalArgumentException("Unsupported type for opacity: ${typedValue.type}")
            }
        }

        // Helper function to convert RGB to normalized doubles
        @JvmStatic
        fun rgbToDoubles(color: Int): Triple<Double, Double, Double> {
            val r = ((color shr 16) and 0xFF) / 255.0
            val g = ((color shr 8) and 0xFF) / 255.0
            val b = (color and 0xFF) / 255.0
            return Triple(r, g, b)
        }

        // Convert to linear color space (sRGB to linear conversion)
        @JvmStatic
        fun toLinearChannel(color: Double): Double {
            // Piecewise sRGB decoding. Values at or below 0.03928 are linear (0.02 → 0.00155);
            // above it the 2.4 power curve applies (0.5 → about 0.214).
            return if (color <= 0.03928) {
                color / 12.92
            } else {
                ((color + 0.055) / 1.055).pow(2.4)
            }
        }

        @JvmStatic
        fun isSkippableError(e: ParsingException): Boolean {
            return e.b == ParsingErrorReason.MISSING_VARIABLE
                    || e.b == ParsingErrorReason.INVALID_VALUE
                    || e.b == ParsingErrorReason.TYPE_MISMATCH
        }


        /**
         * Parses the declared text into the stored value for its type. Every parse failure
         * surfaces as StoredValueDeclarationException. ARRAY and DICT reach the else branch and
         * are rejected here.
         */
        @JvmStatic
        fun createStoredValue(_type: StoredValueType, name: String, value: String): DivUtils {
            return when (_type) {
                StoredValueType.STRING -> {
                    StringStoredValue(name, value)
                }
                StoredValueType.INTEGER -> {
                    val number = try {
                        // The full Long range is accepted, but a decimal such as "1.0" is
                        // rejected.
                        value.toLong()
                    } catch (e: NumberFormatException) {
                        throw StoredValueDeclarationException(cause = e)
                    }
                    IntegerStoredValue(name, number)
                }
                StoredValueType.BOOLEAN -> {
                    // Only "true"/"false" and the integers 0 and 1 are accepted as boolean values.
                    var boolean: Boolean? = value.toBooleanStrictOrNull()
                    if (boolean == null) {
                        // The strict parse is case-sensitive, so "TRUE" fails it. The integer
                        // fallback accepts any text that parses to 0 or 1, such as "01".
                        val number = try {
                            value.toInt()
                        } catch (e: NumberFormatException) {
                            throw StoredValueDeclarationException(cause = e)
                        }
                        boolean = when (number) {
                            0 -> false
                            1 -> true
                            else -> null
                        }
                        if (boolean == null) {
                            throw StoredValueDeclarationException("Unable to convert $value to boolean")
                        }
                    }
                    BooleanStoredValue(name, boolean)
                }
                StoredValueType.NUMBER -> {
                    val number = try {
                        // Double parsing also accepts forms such as "1e3", "NaN" and "Infinity".
                        value.toDouble()
                    } catch (e: NumberFormatException) {
                        throw StoredValueDeclarationException(cause = e)
                    }
                    DoubleStoredValue(name, number)
                }
                StoredValueType.COLOR -> {
                    // A format the converter cannot read yields null and is rejected with the
                    // offending text in the message.
                    val color = ValueConverters.stringToColor.invoke(value) as Int?
                        ?: throw StoredValueDeclarationException("Wrong value format for color stored value: '$value'")
                    ColorStoredValue(name, color)
                }
                StoredValueType.URL -> {
                    // The text is only checked with java.net.URL, and the stored value keeps the
                    // original string. A malformed URL ends up as StoredValueDeclarationException
                    // with an IllegalArgumentException as cause.
                    try {
                        try {
                            URL(value)
                        } catch (e: MalformedURLException) {
                            throw IllegalArgumentException("Invalid url $value")
                        }
                    } catch (e: IllegalArgumentException) {
                        throw StoredValueDeclarationException(cause = e)
                    }
                    UrlStoredValue(name, value)
                }
                else ->
                    throw StoredValueDeclarationException("Cannot create stored value of type = '$_type'.")
            }
        }

        /**
         * Always throws. The Nothing return type lets callers use it where a value is expected.
         */
        @JvmStatic
        fun throwSubtypeNotRegistered(
            serializer: BasePolymorphicSerializer,
            decoder: StructureDecoder,
            className: String?
        ): Nothing {
            decoder.getModule()
            val baseClass = serializer.baseClass
            SerializationErrors.throwSubtypeNotRegistered(className, baseClass)
        }

        @JvmStatic
        fun throwSerializerNotFound(serializer: BasePolymorphicSerializer, encoder: StructureEncoder, value: Any): Nothing {
            encoder.getModule()
            val baseClass = serializer.baseClass
            // Anonymous and local classes have no simple name, so the class's toString is reported
            // instead.
            val subClass = value::class
            val name = subClass.simpleName
            SerializationErrors.throwSubtypeNotRegistered(name ?: subClass.toString(), baseClass)
        }

        /**
         * A lone element acts as a one-entry context: lookup yields the element itself only for
         * its own key.
         */
        @JvmStatic
        fun getContextElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            return if (element.key != key) null else element
        }

        @JvmStatic
        fun minusContextKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            // Removing an element's own key leaves the empty context.
            return if (element.key == key) EmptyCoroutineContext else element
        }

        @JvmStatic
        fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            @Suppress("UNCHECKED_CAST")
            return if (context !== EmptyCoroutineContext) {
                context.fold<Any?>(element, ContextCombiner(3) as (Any?, CoroutineContext.Element) -> Any?) as CoroutineContext
            } else {
                element
            }
        }

        @JvmStatic
        fun foldContext(
            element: CoroutineContext.Element,
            initial: Any?,
            operation: (Any?, CoroutineContext.Element) -> Any?
        ): Any? {
            // A single element folds in exactly one step.
            return operation.invoke(initial, element)
        }

        /**
         * Copies until end of stream and returns the byte count. Neither stream is closed or
         * flushed here.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(inputStream: InputStream, outputStream: OutputStream): Long {
            var size: Long = 0
            val buffer = ByteArray(8192)
            var i = inputStream.read(buffer)
            while (i >= 0) {
                outputStream.write(buffer, 0, i)
                size += i
                i = inputStream.read(buffer)
            }
            return size
        }


        @JvmStatic
        @Throws(IOException::class)
        fun readStreamBytes(inputStream: InputStream): ByteArray {
            // available() is only an estimate, so it serves as the initial capacity, never below
            // 8192 bytes. The array grows as needed.
            val outputStream = ByteArrayOutputStream(inputStream.available().coerceAtLeast(8192))
            copyStream(inputStream, outputStream)
            return outputStream.toByteArray()
        }

        /**
         * Parsers are tried in list order, and the first type other than UNKNOWN wins. A null
         * buffer or no match gives UNKNOWN.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getImageTypeFromBuffer(parsers: ArrayList<*>, buffer: ByteBuffer?): ImageType {
            if (buffer == null) {
                return ImageType.UNKNOWN
            }
            val parserCount = parsers.size
            for (i in 0 until parserCount) {
                val parser = parsers[i] as HeaderParser
                val type = try {
                    parser.getBufferType(buffer)
                } finally {
                    BufferUtils.bufferRef
                    (buffer as Buffer).position(0)
                }
                if (type != ImageType.UNKNOWN) {
                    return type
                }
            }
            return ImageType.UNKNOWN
        }

        @JvmStatic
        @Throws(IOException::class)
        fun getImageType(parsers: ArrayList<*>, inputStream: InputStream?, _byteArrayPool: ArrayPool): ImageType {
            if (inputStream == null) {
                return ImageType.UNKNOWN
            }
            // A stream without mark support is wrapped so each parser can be reset to the header.
            // The wrapper reads ahead from the given stream, so that stream's own position is not
            // restored afterwards.
            val stream: InputStream =
                if (inputStream.markSupported()) inputStream else RecyclableBufferedInputStream(
                    inputStream,
                    _byteArrayPool
                )
            // The mark limit is 5 MiB (5,242,880 bytes). A parser that reads further may
            // invalidate the mark, so the reset that follows can fail.
            stream.mark(5 * 1024 * 1024)
            val parserCount = parsers.size
            for (i in 0 until parserCount) {
                val parser = parsers[i] as HeaderParser
                val type = try {
                    parser.getStreamType(stream)
                } finally {
                    stream.reset()
                }
                if (type != ImageType.UNKNOWN) {
                    return type
                }
            }
            return ImageType.UNKNOWN
        }

        /**
         * -1 means no orientation was found, and the first parser that reports another value wins.
         * Mark and reset are handled as in getImageType.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getOrientation(parsers: ArrayList<*>, inputStream: InputStream?, _byteArrayPool: ArrayPool): Int {
            var orientation = -1
            if (inputStream == null) {
                return -1
            }
            val stream: InputStream =
                if (inputStream.markSupported()) inputStream else RecyclableBufferedInputStream(
                    inputStream,
                    _byteArrayPool
                )
            stream.mark(5 * 1024 * 1024)
            val parserCount = parsers.size
            for (i in 0 until parserCount) {
                val parser = parsers[i] as HeaderParser
                val result = try {
                    parser.getOrientation(stream, _byteArrayPool)
                } finally {
                    stream.reset()
                }
                if (result != -1) {
                    orientation = result
                    break
                }
            }
            return orientation
        }

        /**
         * Returns 2 × LCS / (len1 + len2), where LCS is the longest common subsequence. It is
         * computed as (total length − insert/delete distance) / total length. Example: "abc" vs
         * "abd" has LCS 2, so (6 − 2) / 6 ≈ 0.667, and "kitten" vs "sitting" gives 8 / 13 ≈ 0.615.
         * Two empty strings give 0.0 / 0, which is NaN.
         */
        @JvmStatic
        fun computeSimilarity(str1: String, str2: String): Double {
            val firstLength = str1.length
            // maxLen is the sum of both lengths, the largest possible insert/delete distance, not
            // the longer length.
            val maxLen = str2.length + firstLength
            var s1 = str1.toCharArray()
            var s2 = str2.toCharArray()
            var s1Len = str1.length
            var s2Len = str2.length
            var index = 0
            var s1Start = 0
            var s2Start = 0

            // Skip the common prefix
            while (s1Len > 0 && s2Len > 0 && s1[s1Start] == s2[s2Start]) {
                s1Len--
                s2Len--
                s1Start++
                s2Start++
            }
            // Skip the common suffix
            while (s1Len > 0 && s2Len > 0 && s1[s1Start + s1Len - 1] == s2[s2Start + s2Len - 1]) {
                s1Len--
                s2Len--
            }
            // If one side is empty after trimming, the distance is the other side's length, since
            // every remaining char must be inserted or deleted. When s2Len is 0 the else-if is
            // skipped and s1Len already holds that distance.
            if (s1Len == 0) {
                s1Len = s2Len
            } else if (s2Len != 0) {
                // Afterwards s1 holds the longer part (s2Len chars) and s2 the shorter one (s1Len chars)
                if (s1Len > s2Len) {
                    val temp = s2Len
                    s2Len = s1Len
                    s1Len = temp
                } else {
                    val tempChars = s2
                    s2 = s1
                    s1 = tempChars
                    val tempStart = s2Start
                    s2Start = s1Start
                    s1Start = tempStart
                }
                // With a one-char shorter part the distance is (1 + longer length), minus 2 if
                // that char occurs in the longer part. Example: "x" vs "axb" gives 4 − 2 = 2.
                if (s1Len == 1) {
                    val withoutMatch = s2Len + 1
                    val single = s2[s2Start]
                    if (s2Len != 0) {
                        var offset = 0
                        do {
                            if (s1[s1Start + offset] == single) {
                                index = 1
                                break
                            }
                            offset++
                        } while (--s2Len != 0)
                    }
                    s1Len = withoutMatch - index * 2
                } else {
                    // Row-by-row table in one array sized by the longer part. The outer loop walks
                    // the shorter part, so memory is O(longer length).
                    val rows = s1Len + 1
                    val columns = s2Len + 1
                    val cost = IntArray(columns)
                    while (index < columns) {
                        cost[index] = index
                        index++
                    }
                    for (i in 1 until rows) {
                        val current = s2[s2Start + i - 1]
                        var left = i
                        var diagonal = left
                        var position = s1Start
                        var column = 1
                        while (column <= s2Len) {
                            val nextPosition = position + 1
                            // A mismatch costs only an insert or a delete (the smaller of left + 1
                            // and above + 1), never a substitution, so the final cell holds len1 +
                            // len2 − 2 × LCS. On a match, the decrement turns the previous above +
                            // 1 (or the initial i) into the diagonal cell.
                            if (current == s1[position]) {
                                diagonal--
                            } else {
                                diagonal = left + 1
                            }
                            val above = cost[column] + 1
                            left = if (diagonal > above) above else diagonal
                            val nextColumn = column + 1
                            cost[column] = left
                            column = nextColumn
                            // diagonal keeps the old cost[column] + 1, so the next column's match
                            // decrement yields the old cost[column], which is its diagonal cell.
                            diagonal = above
                            position = nextPosition
                        }
                    }
                    s1Len = cost[s2Len]
                }
            }

            return (maxLen - s1Len).toDouble() / maxLen
        // [lines 792-840 stand in src/main/java/app/executors/DivUtils.kt]

        @JvmStatic
        fun hasInputType(text: EditText): Boolean {
            // 0 is InputType.TYPE_NULL, meaning no input type is set.
            return text.inputType != 0
        }

        @JvmStatic
        fun requireSchedulerResult(callable: Callable<*>): TaskScheduler {
            // The result must be non-null. Whatever the call or the check throws is passed through
            // ExceptionUtils.wrapOrThrow.
            try {
                val result = callable.call()
                ObjectChecks.requireNonNull(result, "Scheduler Callable result can't be null")
                return result as TaskScheduler
            } catch (th: Throwable) {
                throw ExceptionUtils.wrapOrThrow(th)
            }
        }

        @JvmStatic
        fun createActionLogId(scope: DivView, actionLogId: String): ActionLogId {
            return ActionLogId(scope.dataTag.id, scope.logId, actionLogId)
        }

        @JvmStatic
        fun backActionJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("action", "back")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        @JvmStatic
        fun wrapDivItems(
            owner: DivUtils,
            list: List<Div>,
            context: BindingContext,
            path: StatePath
        ): ArrayList<Triple<Div, BindingContext, StatePath>> {
            // Each child's path is built from its value and its index in the list. All children
            // share the parent context.
            return list.mapIndexedTo(ArrayList(list.size)) { index, div ->
                Triple(div, context, DivPaths.childPath(div.value(), index, path))
            }
        }

        @JvmStatic
        fun wrapVariableItems(
            owner: DivUtils,
            list: List<DivItem>,
            context: BindingContext,
            path: StatePath
        ): ArrayList<Triple<Div, BindingContext, StatePath>> {
            // Unlike wrapDivItems, each child is bound with a context that uses its own item's
            // resolver.
            return list.mapIndexedTo(ArrayList(list.size)) { index, item ->
                Triple(item.div, context.withResolver(item.resolver), DivPaths.childPath(item.div.value(), index, path))
            }
        }

        /**
         * Persists one stored value under the key "stored_value_<name>" with its type and expiry.
         * Returns true only when the storage transaction reports no errors. Each error is logged
         * to the div's error collector.
         */
        @JvmStatic
        fun saveStoredValue(valueHolder: DivUtils, ttlSeconds: Long, div2View: DivView): Boolean {
            val componentProvider = div2View.`getDiv2Component$div_release`().rawJsonProvider()
            val type = div2View.`getViewComponent$div_release`().errorCollectors()
            val divTag = div2View.divTag
            val divParsingEnvironment = type.getOrCreate(div2View.divData, divTag)
            val valueName = "stored_value_" + valueHolder.getName()
            // Colors and URLs are saved as the text of their wrapper values; the other kinds are
            // saved as getStoredValue returns them. This list and the type list below must cover
            // the same subclasses, or NoWhenBranchMatchedException is thrown.
            val storedValue: Any? = when (valueHolder) {
                is StringStoredValue,
                is IntegerStoredValue,
                is BooleanStoredValue,
                is ArrayStoredValue,
                is DictStoredValue,
                is DoubleStoredValue -> valueHolder.getStoredValue()
                is UrlStoredValue,
                is ColorStoredValue -> valueHolder.getStoredValue().toString()
                else -> throw NoWhenBranchMatchedException()
            }
            val dictData = JSONObject()
            // Absolute expiry in epoch milliseconds: a ttl of 60 s saved at time T gives T +
            // 60000.
            dictData.put("expiration_time", ttlSeconds * 1000 + System.currentTimeMillis())

            val valueType = when (valueHolder) {
                is StringStoredValue -> StoredValueType.STRING
                is IntegerStoredValue -> StoredValueType.INTEGER
                is BooleanStoredValue -> StoredValueType.BOOLEAN
                is DoubleStoredValue -> StoredValueType.NUMBER
                is ColorStoredValue -> StoredValueType.COLOR
                is UrlStoredValue -> StoredValueType.URL
                is ArrayStoredValue -> StoredValueType.ARRAY
                is DictStoredValue -> StoredValueType.DICT
                else -> throw NoWhenBranchMatchedException()
            }
            dictData.put("type", valueType.value)
            dictData.put("value", storedValue)
            val rawDataList = listOf(StoredRawJson(valueName, dictData))

            val errorMode = ActionOnError.ABORT_TRANSACTION
            val rawJsonRepository = (componentProvider.lazyValue as Lazy<*>).value as RawJsonRepository
            // The in-memory cache is updated before the storage write, so it holds the new value
            // even when the transaction fails and false is returned.
            for (rawJson: RawJsonData in rawDataList) {
                rawJsonRepository.cache.put(rawJson.id, rawJson)
            }
            val runner = rawJsonRepository.storage.executor as TransactionRunner
            val statementsBuilder = StatementsBuilder(4, runner, rawDataList)
            val statements = ArrayList<Statement>()
            statementsBuilder.invoke(statements)
            val rawJsonRepositoryResult =
                (runner.delegate as TransactionRunner).execute(errorMode, *statements.toTypedArray())

            val errorsSet = ArrayList<RawJsonRepositoryException>()
            errorsSet.addAll(RawJsonRepository.collectErrors(rawJsonRepositoryResult.errors))
            for (rawJsonRepositoryException in errorsSet) {
                divParsingEnvironment.logError(rawJsonRepositoryException)
            }
            return errorsSet.isEmpty()

        }

        /**
         * Builds the registry in a fixed order. For the same model and data classes, components
         * appended earlier are tried first, so the order of the append calls sets lookup priority.
         */
        @JvmStatic
        fun createRegistry(glide: Glide, modules: ArrayList<*>): Registry {
            val bitmapPool = glide.b
            val glideContext = glide.d
            val applicationContext = glideContext.applicationContext
            val experiments = glideContext.h
            val registry = Registry()
            registry.register(DefaultHeaderParser())
            val sdkInt = Build.VERSION.SDK_INT
            // The EXIF parser is added only on API 27 and above, after the default parser, so it
            // is consulted second.
            if (sdkInt >= 27) {
                registry.register(ExifHeaderParser())
            }
            val resources = applicationContext.resources
            val headerParsers = registry.imageHeaderParsers
            val arrayPool = glide.e
            val gifBufferDecoder = GifBufferDecoder(applicationContext, headerParsers, bitmapPool, arrayPool)
            val videoDecoder = VideoFrameDecoder(bitmapPool, VideoRetrieverFactory(5))
            val downsampler = Downsampler(registry.imageHeaderParsers, resources.displayMetrics, bitmapPool, arrayPool)
            val bufferDecoder: Decoder
            val streamDecoder: Decoder
            // On API 28 and above, the ImageDecoderAdapter pair replaces the Downsampler-based
            // decoders only when the checked key is present. Otherwise Downsampler handles both
            // ByteBuffer and InputStream.
            if (sdkInt >= 28 && experiments.b.containsKey(com.bumptech.glide.c::class.java)) {
                streamDecoder = ImageDecoderAdapter(1)
                bufferDecoder = ImageDecoderAdapter(0)
            } else {
                bufferDecoder = DownsamplerDecoder(downsampler, 0)
                streamDecoder = BitmapDecoderWrapper(2, downsampler, arrayPool)
            }
            // Animated Drawable decoding from streams and buffers is registered only on API 28 and
            // above.
            if (sdkInt >= 28) {
                registry.append(
                    "Animation", InputStream::class.java, Drawable::class.java,
                    AnimatedDecoder(ComposedHandler(16, headerParsers, arrayPool), 1)
                )
                registry.append(
                    "Animation", ByteBuffer::class.java, Drawable::class.java,
                    AnimatedDecoder(ComposedHandler(16, headerParsers, arrayPool), 0)
                )
            }
            val drawableDecoder = UriDrawableDecoder(applicationContext)
            val bitmapEncoder = BitmapEncoder(arrayPool)
            val bitmapBytesTranscoder = BytesTranscoder(2)
            val gifBytesTranscoder = GifBytesTranscoder(1)
            val contentResolver = applicationContext.contentResolver
            registry.append(ByteBuffer::class.java, DataHandler(2))
            registry.append(InputStream::class.java, ComponentProvider(arrayPool, 10))
            registry.append("Bitmap", ByteBuffer::class.java, Bitmap::class.java, bufferDecoder)
            registry.append("Bitmap", InputStream::class.java, Bitmap::class.java, streamDecoder)
            val fingerprint = Build.FINGERPRINT
            // ParcelFileDescriptor decoding through Downsampler is skipped when Build.FINGERPRINT
            // is "robolectric", the value reported under that test framework.
            if ("robolectric" != fingerprint) {
                registry.append(
                    "Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java,
                    DownsamplerDecoder(downsampler, 1)
                )
            }
            registry.append(
                "Bitmap", AssetFileDescriptor::class.java, Bitmap::class.java,
                VideoFrameDecoder(bitmapPool, AssetRetrieverFactory(5))
            )
            registry.append("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, videoDecoder)
            val unitFactory = LoaderFactories.unit
            registry.append(Bitmap::class.java, Bitmap::class.java, unitFactory)
            registry.append("Bitmap", Bitmap::class.java, Bitmap::class.java, MoveInfo(0))
            registry.append(Bitmap::class.java, bitmapEncoder)
            registry.append(
                "BitmapDrawable", ByteBuffer::class.java, BitmapDrawable::class.java,
                BitmapDecoderWrapper(resources, bufferDecoder)
            )
            registry.append(
                "BitmapDrawable", InputStream::class.java, BitmapDrawable::class.java,
                BitmapDecoderWrapper(resources, streamDecoder)
            )
            registry.append(
                "BitmapDrawable", ParcelFileDescriptor::class.java, BitmapDrawable::class.java,
                BitmapDecoderWrapper(resources, videoDecoder)
            )
            registry.append(BitmapDrawable::class.java, ComposedHandler(13, bitmapPool, bitmapEncoder))
            registry.append(
                "Animation", InputStream::class.java, GifImage::class.java,
                GifStreamDecoder(headerParsers, gifBufferDecoder, arrayPool)
            )
            registry.append("Animation", ByteBuffer::class.java, GifImage::class.java, gifBufferDecoder)
            registry.append(GifImage::class.java, AppHelper(7))
            registry.append(GifFrameSource::class.java, GifFrameSource::class.java, unitFactory)
            registry.append("Bitmap", GifFrameSource::class.java, Bitmap::class.java, FrameBitmapDecoder(bitmapPool))
            registry.append("legacy_append", Uri::class.java, Drawable::class.java, drawableDecoder)
            registry.append(
                "legacy_append", Uri::class.java, Bitmap::class.java,
                BitmapDecoderWrapper(1, drawableDecoder, bitmapPool)
            )
            registry.register(RewinderFactory(0))
            registry.append(File::class.java, ByteBuffer::class.java, LoaderFactories(3))
            registry.append(File::class.java, InputStream::class.java, FileLoaderFactory(DataHandler(5)))
            registry.append("legacy_append", File::class.java, File::class.java, MoveInfo(2))
            registry.append(File::class.java, ParcelFileDescriptor::class.java, FileLoaderFactory(DataHandler(4)))
            registry.append(File::class.java, File::class.java, unitFactory)
            registry.register(InputStreamRewinder.Factory(arrayPool))
            // The same Robolectric check excludes this rewinder.
            if ("robolectric" != fingerprint) {
                registry.register(RewinderFactory(2))
            }
            val context = applicationContext
            val streamFactory = ContextLoaderFactory(context, 2)
            val fileDescriptorFactory = ContextLoaderFactory(context, 0)
            val drawableFactory = ContextLoaderFactory(context, 1)
            // Resource ids may arrive as a primitive int or a boxed Integer, so each factory is
            // registered for both classes.
            val intClass = Int::class.java
            val integerClass = Int::class.javaObjectType
            registry.append(intClass, InputStream::class.java, streamFactory)
            registry.append(integerClass, InputStream::class.java, streamFactory)
            registry.append(intClass, AssetFileDescriptor::class.java, fileDescriptorFactory)
            registry.append(integerClass, AssetFileDescriptor::class.java, fileDescriptorFactory)
            registry.append(intClass, Drawable::class.java, drawableFactory)
            registry.append(integerClass, Drawable::class.java, drawableFactory)
            registry.append(Uri::class.java, InputStream::class.java, ContextLoaderFactory(context, 5))
            registry.append(Uri::class.java, AssetFileDescriptor::class.java, ContextLoaderFactory(context, 4))
            val resourceUriFactory = ResourceLoaderFactory(resources, 2)
            val resourceFileDescriptorFactory = ResourceLoaderFactory(resources, 0)
            val resourceStreamFactory = ResourceLoaderFactory(resources, 1)
            registry.append(integerClass, Uri::class.java, resourceUriFactory)
            registry.append(intClass, Uri::class.java, resourceUriFactory)
            registry.append(integerClass, AssetFileDescriptor::class.java, resourceFileDescriptorFactory)
            registry.append(intClass, AssetFileDescriptor::class.java, resourceFileDescriptorFactory)
            registry.append(integerClass, InputStream::class.java, resourceStreamFactory)
            registry.append(intClass, InputStream::class.java, resourceStreamFactory)
            registry.append(String::class.java, InputStream::class.java, StreamLoaderFactory(0))
            registry.append(Uri::class.java, InputStream::class.java, StreamLoaderFactory(0))
            registry.append(String::class.java, InputStream::class.java, LoaderFactories(6))
            registry.append(String::class.java, ParcelFileDescriptor::class.java, LoaderFactories(5))
            registry.append(String::class.java, AssetFileDescriptor::class.java, LoaderFactories(4))
            registry.append(Uri::class.java, InputStream::class.java, AssetLoaderFactory(context.assets, 1))
            registry.append(Uri::class.java, AssetFileDescriptor::class.java, AssetLoaderFactory(context.assets, 0))
            registry.append(Uri::class.java, InputStream::class.java, ContextLoaderFactory(context, 6))
            registry.append(Uri::class.java, InputStream::class.java, ContextLoaderFactory(context, 7))
            if (sdkInt >= 29) {
                registry.append(
                    Uri::class.java, InputStream::class.java,
                    MediaStoreLoaderFactory(context, InputStream::class.java)
                )
                registry.append(
                    Uri::class.java, ParcelFileDescriptor::class.java,
                    MediaStoreLoaderFactory(context, ParcelFileDescriptor::class.java)
                )
            }
            registry.append(Uri::class.java, InputStream::class.java, UriLoaderFactory(contentResolver, 2))
            registry.append(Uri::class.java, ParcelFileDescriptor::class.java, UriLoaderFactory(contentResolver, 1))
            registry.append(Uri::class.java, AssetFileDescriptor::class.java, UriLoaderFactory(contentResolver, 0))
            registry.append(Uri::class.java, InputStream::class.java, LoaderFactories(7))
            registry.append(URL::class.java, InputStream::class.java, UrlStreamFactory())
            registry.append(Uri::class.java, File::class.java, ContextLoaderFactory(context, 3))
            registry.append(ImageUrl::class.java, InputStream::class.java, StreamLoaderFactory(1))
            registry.append(ByteArray::class.java, ByteBuffer::class.java, LoaderFactories(1))
            registry.append(ByteArray::class.java, InputStream::class.java, LoaderFactories(2))
            registry.append(Uri::class.java, Uri::class.java, unitFactory)
            registry.append(Drawable::class.java, Drawable::class.java, unitFactory)
            registry.append("legacy_append", Drawable::class.java, Drawable::class.java, MoveInfo(1))
            registry.register(Bitmap::class.java, BitmapDrawable::class.java, ComponentProvider(resources, 23))
            registry.register(Bitmap::class.java, ByteArray::class.java, bitmapBytesTranscoder)
            registry.register(
                Drawable::class.java, ByteArray::class.java,
                DrawableBytesTranscoder(bitmapPool, bitmapBytesTranscoder, gifBytesTranscoder)
            )
            registry.register(GifImage::class.java, ByteArray::class.java, gifBytesTranscoder)
            val bufferVideoDecoder = VideoFrameDecoder(bitmapPool, BufferRetrieverFactory(5))
            registry.append("legacy_append", ByteBuffer::class.java, Bitmap::class.java, bufferVideoDecoder)
            registry.append(
                "legacy_append", ByteBuffer::class.java, BitmapDrawable::class.java,
                BitmapDecoderWrapper(resources, bufferVideoDecoder)
            )
            // An AbstractMethodError from a module is rethrown as IllegalStateException naming the
            // module class, with the original error as cause.
            @Suppress("UNCHECKED_CAST")
            for (module in modules as ArrayList<OkHttpGlideModule>) {
                try {
                    module.a(registry)
                } catch (e: AbstractMethodError) {
                    throw IllegalStateException(
                        "Attempting to register a Glide v3 module. If you see this, you or one of your dependencies may be including Glide v3 even though you're using Glide v4. You'll need to find and remove (or update) the offending dependency. The v3 module name is: "
                            + module.javaClass.name, e
                    )
                }
            }
            return registry
        }
    }

    /**
     * Colors and URLs are returned wrapped in ColorValue and UrlValue, and every other kind
     * returns its raw value. A subclass outside this list throws NoWhenBranchMatchedException.
     */
    open fun getStoredValue(): Any? {
        val result: Any? = when (this) {
            is StringStoredValue -> this.value
            is IntegerStoredValue -> this.value
            is BooleanStoredValue -> this.value
            is DoubleStoredValue -> this.value
            is ColorStoredValue -> ColorValue(this.value)
            is UrlStoredValue -> UrlValue(this.value)
            is ArrayStoredValue -> this.value
            is DictStoredValue -> this.value
            else -> throw NoWhenBranchMatchedException()
        }
        return result
    }

    /**
     * Derives the child context for this div first, then dispatches on its type. Item holders
     * visit themselves and then recurse into their children. Only visitCustom and visitVideo
     * supply the returned value; all other types return Unit.
     */
    open fun visitDiv(path: StatePath, parentContext: BindingContext, div: Div): Any {
        val context = AppConfig.childContext(path, parentContext, div)
        var result: Any = Unit
        when (div) {
            is TextDiv -> visit(path, context, div)
            is ImageDiv -> visit(path, context, div)
            is GifImageDiv -> visit(path, context, div)
            is SeparatorDiv -> visit(path, context, div)
            is ContainerDiv -> visitWithItems(div, context, path, ItemsProvider(this, div, context, path, 2))
            is GridDiv -> visitWithItems(div, context, path, ItemsProvider(this, div, context, path, 3))
            is GalleryDiv -> visitWithItems(div, context, path, ItemsProvider(this, div, context, path, 4))
            is PagerDiv -> visitWithItems(div, context, path, ItemsProvider(this, div, context, path, 5))
            is TabsDiv -> visitWithItems(div, context, path, NestedItemsProvider(div, context, path, 3))
            is StateDiv -> visitWithItems(div, context, path, NestedItemsProvider(div, context, path, 4))
            is CustomDiv -> result = visitCustom(div, context, path)
            is IndicatorDiv -> visit(path, context, div)
            is SliderDiv -> visit(path, context, div)
            is InputDiv -> visit(path, context, div)
            is SelectDiv -> visit(path, context, div)
            is VideoDiv -> result = visitVideo(div, context, path)
            is SwitchDiv -> visit(path, context, div)
            else -> throw NoWhenBranchMatchedException()
        }
        return result
    }

    open fun visitCustom(data: CustomDiv, context: BindingContext, path: StatePath): Any {
        visitWithItems(data, context, path, ItemsProvider(this, data, context, path, 6))
        return Unit
    }

    open fun visitVideo(data: VideoDiv, context: BindingContext, path: StatePath): Any {
        visit(path, context, data)
        return Unit
    }

    abstract fun visit(path: StatePath, context: BindingContext, div: Div)

    // Visits the div itself, then every child triple (div, context, path) the provider returns
    open fun visitWithItems(data: Div, context: BindingContext, path: StatePath, itemsProvider: () -> Any?): Any {
        visit(path, context, data)
        @Suppress("UNCHECKED_CAST")
        for (item in itemsProvider.invoke() as Iterable<Triple<*, *, *>>) {
            val div = item.first as Div
            val childContext = item.second as BindingContext
            visitDiv(item.third as StatePath, childContext, div)
        }
        return Unit
    }

    abstract fun getName(): String
}
