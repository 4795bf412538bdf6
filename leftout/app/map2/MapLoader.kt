// Library roles cut from the merged app/map2/MapLoader.kt (RxJava observers, Glide pool/encoder/decoder
// callbacks, DivKit function provider and image loader, kotlinx-serialization caches, Firebase Remote
// Config rollouts, analytics connector, ViewBinding). The app roles stay in src/main/java.
package app.map2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import app.actions.ValueConsumer
import app.analytics.AnalyticsHub
import app.analytics.EventNamesHandle
import app.assets.AssetUrlHandler
import app.bitmap.BitmapEncoder
import app.bitmap.BitmapResource
import app.bitmap.BufferedStream
import app.bitmap.DecodeCallbacks
import app.bitmap.DrawableResource
import app.cache.CacheEntry
import app.cache.ClassCache
import app.cache.ParametrizedEntry
import app.cache.SoftCacheSlot
import app.cache.TypeWrapper
import app.callbacks.CallbackReference
import app.callbacks.CompletionAction
import app.checks.ExceptionCatchingStream
import app.checks.Preconditions
import app.config.RemoteConfig
import app.configcache.ConfigCache
import app.configcache.ConfigContainer
import app.configvalues.ConfigValues
import app.dispatch2.ErrorConsumer
import app.decode.HeaderDecodedListener
import app.disposables.Disposable
import app.disposal.DisposableHelper
import app.errors.FatalErrors
import app.evaluable.EvaluableFunction
import app.evaluable.FunctionProvider
import app.expr.ExpressionNode
import app.expression.ExpressionBinding
import app.functions.LocalFunctionProvider
import app.home.PdfDownloader
import app.imageload.ImageLoadCallback
import app.imageload.ImageLoader
import app.imageload.LoadReference
import app.images.ImageLoaderWrapper
import app.jobs.MapRevertHelper
import app.listeners.EventNamesListener
import app.locks.LockPool
import app.locks.WriteLock
import app.map.ClickTracker
import app.observers.ObserverReference
import app.pool.BitmapPool
import app.pool.LinkedEntry
import app.pool.PoolKey
import app.resource.Resource
import app.rollout.RolloutAssignmentBuilder
import rollout.RolloutsState
import app.rx.CompletionObserver
import app.rx.MaybeResultObserver
import app.rx.ResultObserver
import app.rxops.CallbackObserver
import app.scope.FunctionScope
import app.serial.Serializer
import app.store.StoreOwner
import app.support.EncodeStrategy
import app.support.ImageDecodeOptions
import app.support.ResourceEncoder
import app.svg.SvgLoader
import app.tasks.ContextTask
import app.threads.BackgroundThread
import app.update.MapUpdateCallback
import app.update.MapUpdateListener
import app.update.UpdateLog
import app.subscription.Logger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import com.yandex.div.evaluable.MissingLocalFunctionException
import com.yandex.mobile.ads.impl.e20
import io.reactivex.exceptions.CompositeException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Behaviour depends on kind, fixed at construction; each kind reads source and holder as different
 * types, so calling a method meant for another kind fails with a ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class MapLoader : FunctionProvider, ResultObserver, MapUpdateListener, CompletionObserver, MaybeResultObserver,
    ResourceEncoder, DecodeCallbacks, ImageLoader, EventNamesHandle, ViewBinding, Callback {
    @JvmField val kind: Int
    @JvmField var source: Any? = null
    @JvmField var holder: Any? = null


    constructor(holder: Any?, source: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        this.holder = holder
        this.source = source
    }

    constructor(connector: AnalyticsHub?, originName: String) {
        kind = 23
        holder = originName
        // Throws before source is assigned, so a null connector never yields a half-built
        // instance.
        Objects.requireNonNull(connector)
        source = connector
    }

    constructor(loader: e20) {
        kind = 15
        val wrapper = ImageLoaderWrapper()
        wrapper.loader = loader
        wrapper.svgLoader = if (!loader.hasSvgSupport()) SvgLoader() else null
        source = wrapper
        holder = com.bumptech.glide.c.F(AssetUrlHandler())
    }

    /**
     * Kind 3 stores the same boxed 1 in both fields. Kind 4 holds a lock map plus a lock pool, and
     * kind 6 holds two node indexes. Any other kind gets an empty linked list whose head is a
     * LinkedEntry with a null key, plus a key-to-entry map.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                val one: Any = 1
                source = one
                holder = one
            }
            4 -> {
                source = HashMap<String, WriteLock>()
                holder = LockPool(0)
            }
            6 -> {
                source = LinkedHashMap<ExpressionBinding, ExpressionNode>()
                holder = LinkedHashMap<String, ExpressionNode>()
            }
            else -> {
                source = LinkedEntry(null)
                holder = HashMap<PoolKey, LinkedEntry>()
            }
        }
    }


    constructor(kind: Int, factory: (KClass<*>) -> Serializer?) {
        this.kind = kind
        when (kind) {
            21 -> {
                source = factory
                holder = ConcurrentHashMap<Class<*>, Any>()
            }
            else -> {
                source = factory
                holder = ClassCache()
            }
        }
    }

    constructor(store: StoreOwner) {
        kind = 25
        holder = Collections.synchronizedMap(HashMap<Any?, Any?>())
        source = store
    }

    constructor(factory: (KClass<*>, List<KType>) -> Serializer?, kind: Int) {
        this.kind = kind
        when (kind) {
            22 -> {
                source = factory
                holder = ConcurrentHashMap<Class<*>, Any>()
            }
            else -> {
                source = factory
                holder = ClassCache()
            }
        }
    }


    /** Registers a node under its path and links it to the parent runtime's node, if any. */
    fun addPath(expressionsRuntime: ExpressionBinding, expression: ExpressionBinding?, path: String) {
        // Registering the same path again overwrites the earlier node in the path index.
        val node = ExpressionNode(expressionsRuntime, path)
        @Suppress("UNCHECKED_CAST")
        val paths = holder as LinkedHashMap<String, ExpressionNode>
        paths[path] = node
        @Suppress("UNCHECKED_CAST")
        val index = source as LinkedHashMap<ExpressionBinding, ExpressionNode>
        index[expressionsRuntime] = node
        // The node is linked as a child only if the parent runtime was registered first, so
        // registration order matters.
        if (expression != null) {
            index[expression]?.children?.add(node)
        }
    }


    /** Maps divkit-asset:// URLs to files bundled under the app's divkit assets. */
    fun resolveAssetUrl(url: String): String {
        var url = url
        @Suppress("UNCHECKED_CAST")
        val imageProviders = holder as List<AssetUrlHandler>
        for (provider in imageProviders) {
            if (url.startsWith("divkit-asset")) {
                url = "file:///android_asset/divkit/" + url.removePrefix("divkit-asset://")
            }
        }
        return url
    }

    companion object {

        @Throws(IOException::class)
        @JvmStatic fun decodeAnimatedImage(source: ImageDecoder.Source, width: Int, height: Int, options: ImageDecodeOptions): DrawableResource {
            val drawable = ImageDecoder.decodeDrawable(source, HeaderDecodedListener(width, height, options))
            // Any non-animated drawable is rejected, so callers always get an
            // AnimatedImageDrawable.
            if (drawable is AnimatedImageDrawable) return DrawableResource(drawable, 2)
            throw IOException("Received unexpected drawable type for animated image, failing: $drawable")
        }

        @JvmStatic fun forEachNode(providerWrapper: ExpressionNode, action: (ExpressionNode) -> Unit) {
            // Pre-order: a node is visited before its children, and recursion depth equals the
            // tree depth.
            action(providerWrapper)
            for (child in providerWrapper.children) {
                forEachNode(child, action)
            }
        }
    }

    override fun onSuccess(value: Any?) {
        when (kind) {
            7 -> (holder as ResultObserver).onSuccess(value)
            11 -> (source as MaybeResultObserver).onSuccess(value)
            12 -> (source as MaybeResultObserver).onSuccess(value)
            17 -> (source as ResultObserver).onSuccess(value)
            else -> {
                // The consumer runs before downstream. If it throws, downstream receives onError
                // instead of onSuccess, never both.
                val downstream = source as ResultObserver
                try {
                    ((holder as CallbackObserver).callback as ValueConsumer).accept(value)
                } catch (th: Throwable) {
                    // Fatal throwables are rethrown here rather than delivered to downstream.
                    FatalErrors.throwIfFatal(th)
                    downstream.onError(th)
                    return
                }
                downstream.onSuccess(value)
            }
        }
    }

    override fun onComplete() {
        when (kind) {
            9 -> (holder as CompletionObserver).onComplete()
            10 -> (source as CompletionObserver).onComplete()
            11 -> (source as MaybeResultObserver).onComplete()
            else -> (source as MaybeResultObserver).onComplete()
        }
    }

    override fun onError(th: Throwable) {
        when (kind) {
            7 -> (holder as ResultObserver).onError(th)
            9 -> (holder as CompletionObserver).onError(th)
            // The incoming error is not forwarded. Downstream sees onComplete unless the action in
            // holder throws, in which case both throwables are combined.
            10 -> {
                val downstream = source as CompletionObserver
                try {
                    (holder as CompletionAction).run()
                } catch (inner: Throwable) {
                    FatalErrors.throwIfFatal(inner)
                    downstream.onError(CompositeException(th, inner))
                    return
                }
                downstream.onComplete()
            }
            11 -> (source as MaybeResultObserver).onError(th)
            12 -> (source as MaybeResultObserver).onError(th)
            17 -> {
                // If the error consumer itself throws, both throwables go downstream together, so
                // downstream still receives exactly one onError.
                var error = th
                try {
                    ((holder as CallbackObserver).callback as ErrorConsumer).accept(th)
                } catch (inner: Throwable) {
                    FatalErrors.throwIfFatal(inner)
                    error = CompositeException(th, inner)
                }
                (source as ResultObserver).onError(error)
            }
            else -> (source as ResultObserver).onError(th)
        }
    }

    /** Runs the action on the runtime's node, or on its children, whose path starts with the given path. */
    fun forEachMatching(expressionsRuntime: ExpressionBinding, path: String, action: (ExpressionNode) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val paths = source as LinkedHashMap<ExpressionBinding, ExpressionNode>
        val providerWrapper = paths[expressionsRuntime] ?: return
        // The match is a prefix test. If the runtime's own node matches, its whole subtree is
        // visited. Otherwise only its direct children are tested, so a matching grandchild under a
        // non-matching child is skipped.
        if (providerWrapper.path.startsWith(path)) {
            forEachNode(providerWrapper, action)
        } else {
            val childProviders = providerWrapper.children
            for (child in childProviders) {
                if (child.path.startsWith(path)) {
                    forEachNode(child, action)
                }
            }
        }
    }


    override fun onSubscribe(disposable: Disposable) {
        when (kind) {
            7 -> DisposableHelper.replace(source as ObserverReference, disposable)
            9 -> DisposableHelper.replace(source as ObserverReference, disposable)
            10 -> (source as CompletionObserver).onSubscribe(disposable)
            11 -> DisposableHelper.setOnce(holder as CallbackReference, disposable)
            12 -> DisposableHelper.setOnce(holder as ObserverReference, disposable)
            17 -> (source as ResultObserver).onSubscribe(disposable)
            else -> (source as ResultObserver).onSubscribe(disposable)
        }
    }

    override fun registerEventNames(eventNames: HashSet<*>?) {
        val originName = holder as String
        val connector = source as AnalyticsHub
        // Names are forwarded only for the "fiam" origin, only when a listener is registered for
        // it, and only when the set is non-empty.
        if (originName.isNotEmpty()) {
            val listeners = connector.listeners
            if (listeners.containsKey(originName) && listeners[originName] != null && originName == "fiam" &&
                eventNames != null && eventNames.isNotEmpty()) {
                (listeners[originName] as EventNamesListener).onEventNames(eventNames)
            }
        }
    }

    override fun onDecodeComplete(pool: BitmapPool, bitmap: Bitmap?) {
        val exception = (holder as ExceptionCatchingStream).exception
        // The decoded bitmap goes back to the pool before the stream's exception is rethrown, so a
        // failed decode still returns its bitmap to the pool.
        if (exception != null) {
            if (bitmap != null) {
                pool.put(bitmap)
            }
            throw exception
        }
    }

    override fun onBoundsRead() {
        val stream = source as BufferedStream
        // Raises the mark limit to the whole current buffer under the stream's lock, once bounds
        // have been read.
        synchronized(stream) {
            stream.markLimit = stream.buffer.size
        }
    }

    override fun encode(data: Any, file: File, options: ImageDecodeOptions): Boolean {
        val bitmap = ((data as Resource).get() as BitmapDrawable).bitmap
        val pool = source as BitmapPool
        // The encoder receives the bitmap wrapped together with the pool from source.
        val bitmapResource = BitmapResource(pool, bitmap)
        return (holder as BitmapEncoder).encode(bitmapResource, file, options)
    }

    override fun getRoot(): View = source as FrameLayout

    override fun getEncodeStrategy(options: ImageDecodeOptions): EncodeStrategy = EncodeStrategy.TRANSFORMED


    override fun findFunction(name: String, args: ArrayList<*>): EvaluableFunction {
        // Local functions win. The parent scope is asked only when the local lookup throws
        // MissingLocalFunctionException.
        return try {
            (source as LocalFunctionProvider).findFunction(name, args)
        } catch (ex: MissingLocalFunctionException) {
            ((holder as FunctionScope).parentProvider as FunctionProvider).findFunction(name, args)
        }
    }

    override fun findMethod(name: String, args: ArrayList<*>): EvaluableFunction {
        return try {
            (source as LocalFunctionProvider).findMethod(name, args)
        } catch (ex: MissingLocalFunctionException) {
            ((holder as FunctionScope).parentProvider as FunctionProvider).findMethod(name, args)
        }
    }

    override fun loadImage(imageUrl: String, callback: ImageLoadCallback): LoadReference {
        return (source as ImageLoaderWrapper).loadImage(resolveAssetUrl(imageUrl), callback)
    }

    override fun loadImageBytes(imageUrl: String, callback: ImageLoadCallback): LoadReference {
        return (source as ImageLoaderWrapper).loadImageBytes(resolveAssetUrl(imageUrl), callback)
    }


    /** Returns the cached serializer for the class, creating it through the factory on first use. */
    fun serializerFor(kClass: KClass<*>): Serializer? {
        when (kind) {
            19 -> {
                val slot = (holder as ClassCache).get(kClass.java) as SoftCacheSlot
                // The slot holds a soft reference, so the GC may clear the entry and the
                // serializer is then rebuilt here.
                var entry: Any? = slot.reference.get()
                if (entry == null) {
                    // The value is re-read under the slot lock, so concurrent callers build at
                    // most one entry per cleared reference.
                    synchronized(slot) {
                        entry = slot.reference.get()
                        if (entry == null) {
                            entry = CacheEntry((source as (KClass<*>) -> Serializer?)(kClass))
                            slot.reference = SoftReference(entry)
                        }
                    }
                }
                return (entry as CacheEntry).serializer
            }
            else -> {
                val cache = holder as ConcurrentHashMap<Class<*>, Any>
                val clazz = kClass.java
                var entry = cache[clazz]
                if (entry == null) {
                    // Without a lock, several threads may run the factory for one class.
                    // putIfAbsent makes them all return the first stored entry.
                    entry = CacheEntry((source as (KClass<*>) -> Serializer?)(kClass))
                    val previous = cache.putIfAbsent(clazz, entry)
                    if (previous != null) {
                        entry = previous
                    }
                }
                return (entry as CacheEntry).serializer
            }
        }
    }

    fun get(key: PoolKey): Any? {
        val keyToEntry = holder as HashMap<PoolKey, LinkedEntry>
        // A new key gets a fresh entry. An existing entry keeps its own key, so the passed key is
        // handed to offer() instead of being stored.
        var entry = keyToEntry[key]
        if (entry == null) {
            entry = LinkedEntry(key)
            keyToEntry[key] = entry
        } else {
            key.offer()
        }
        // move the entry to the front of the list
        val previous = entry.prev
        // The entry is first unlinked from where it sits, then inserted right after the head, so
        // the most recently read key sits at the front.
        previous.next = entry.next
        entry.next.prev = previous
        entry.prev = source as LinkedEntry
        entry.next = entry.prev.next
        entry.next.prev = entry
        entry.prev.next = entry
        val values = entry.values
        var size = values?.size ?: 0
        // Values are taken from the end of the key's list. An entry with no values returns null
        // but stays linked.
        return if (size > 0) {
            size--
            entry.values.removeAt(size)
        } else {
            null
        }
    }

    /** Returns the cached serializer result for the class and type arguments, creating it on first use. */
    fun parametrizedSerializerFor(kClass: KClass<*>, types: ArrayList<KType>): Result<Serializer?> {
        when (kind) {
            20 -> {
                val slot = (holder as ClassCache).get(kClass.java) as SoftCacheSlot
                var cached: Any? = slot.reference.get()
                if (cached == null) {
                    synchronized(slot) {
                        cached = slot.reference.get()
                        if (cached == null) {
                            cached = ParametrizedEntry()
                            slot.reference = SoftReference(cached)
                        }
                    }
                }
                val parametrized = cached as ParametrizedEntry
                // Types are wrapped into a list used as the map key, so lookups match by
                // element-wise equality in order.
                val keys = types.map { TypeWrapper(it) }
                val serializers = parametrized.serializers as ConcurrentHashMap<Any, Any>
                var result: Any? = serializers[keys]
                if (result == null) {
                    // runCatching caches failures too: once the factory throws for given types,
                    // the same failure is returned on every later call.
                    val created = runCatching { (source as (KClass<*>, List<KType>) -> Serializer?)(kClass, types) }
                    // If another thread stored a result first, that stored result wins and this
                    // one is discarded.
                    result = serializers.putIfAbsent(keys, created) ?: created
                }
                return result as Result<Serializer?>
            }
            else -> {
                val cache = holder as ConcurrentHashMap<Class<*>, Any>
                val clazz = kClass.java
                var cached = cache[clazz]
                if (cached == null) {
                    cached = ParametrizedEntry()
                    val previous = cache.putIfAbsent(clazz, cached)
                    if (previous != null) {
                        cached = previous
                    }
                }
                val parametrized = cached as ParametrizedEntry
                val keys = types.map { TypeWrapper(it) }
                val serializers = parametrized.serializers as ConcurrentHashMap<Any, Any>
                var result: Any? = serializers[keys]
                if (result == null) {
                    val created = runCatching { (source as (KClass<*>, List<KType>) -> Serializer?)(kClass, types) }
                    result = serializers.putIfAbsent(keys, created) ?: created
                }
                return result as Result<Serializer?>
            }
        }
    }

    @Throws(FirebaseRemoteConfigClientException::class)
    fun buildRolloutsState(container: ConfigContainer): RolloutsState {
        val metadata = container.rolloutsMetadata
        val version = container.version
        val assignments = HashSet<Any?>()
        var i = 0
        while (i < metadata.length()) {
            // The first malformed rollout aborts the whole build with a client exception, so no
            // partial state is returned.
            try {
                val rollout = metadata.getJSONObject(i)
                val rolloutId = rollout.getString("rolloutId")
                val parameterKeys = rollout.getJSONArray("affectedParameterKeys")
                // Only the first affected key is used, and a warning is logged for the rest. An
                // empty key array gives "" through optString.
                if (parameterKeys.length() > 1) {
                    Log.w("FirebaseRemoteConfig",
                            String.format("Rollout has multiple affected parameter keys.Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
                            rolloutId, parameterKeys))
                }
                val parameterKey = parameterKeys.optString(0, "")
                val active = (source as ConfigCache).getContainer()
                var fallbackValue: String? = null
                var value: String?
                if (active != null) {
                    // The active config is tried first, then the defaults container, and the value
                    // finally falls back to "" if both lack the key.
                    value = try {
                        active.configs.getString(parameterKey)
                    } catch (ex: JSONException) {
                        null
                    }
                } else {
                    value = null
                }
                if (value == null) {
                    val defaults = (holder as ConfigCache).getContainer()
                    if (defaults != null) {
                        try {
                            fallbackValue = defaults.configs.getString(parameterKey)
                        } catch (ex: JSONException) {
                        }
                    }
                    value = fallbackValue ?: ""
                }
                val builder = RolloutAssignmentBuilder()
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                builder.rolloutId = rolloutId
                val variantId = rollout.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                builder.variantId = variantId
                if (parameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                builder.parameterKey = parameterKey
                builder.parameterValue = value
                builder.templateVersion = version
                builder.setFlags = builder.setFlags or 1
                assignments.add(builder.build())
                i++
            } catch (ex: JSONException) {
                throw FirebaseRemoteConfigClientException("Exception parsing rollouts metadata to create RolloutsState.",
                        ex)
            }
        }
        return RolloutsState(assignments)
    }


    override fun toString(): String {
        return when (kind) {
            1 -> {
                val builder = StringBuilder("GroupedLinkedMap( ")
                val head = source as LinkedEntry
                var current = head.next
                var hasEntries = false
                while (current != head) {
                    builder.append('{')
                    builder.append(current.key)
                    builder.append(':')
                    val values = current.values
                    builder.append(values?.size ?: 0)
                    builder.append("}, ")
                    current = current.next
                    hasEntries = true
                }
                // Drops the trailing ", " only when something was appended. Example: one key with
                // 2 values gives "GroupedLinkedMap( {key:2} )".
                if (hasEntries) {
                    builder.delete(builder.length - 2, builder.length)
                }
                builder.append(" )").toString()
            }
            else -> super.toString()
        }
    }

    fun put(key: PoolKey, value: Any?) {
        val keyToEntry = holder as HashMap<PoolKey, LinkedEntry>
        var entry = keyToEntry[key]
        if (entry == null) {
            entry = LinkedEntry(key)
            entry.prev = entry
            // append the new entry at the tail of the list
            val head = source as LinkedEntry
            // New keys go just before the head, that is at the tail, while get moves read keys to
            // the front, so removeLast drains the least recently read keys first.
            entry.prev = head.prev
            entry.next = head
            head.prev = entry
            entry.prev.next = entry
            keyToEntry[key] = entry
        } else {
            key.offer()
        }
        // The value list is created lazily on the first put for a key.
        if (entry.values == null) {
            entry.values = ArrayList()
        }
        entry.values.add(value)
    }

    fun release(safeKey: String) {
        // Bookkeeping runs under this instance's monitor, and the unlock happens after the monitor
        // is released.
        val lock = synchronized(this) {
            val found = (source as HashMap<String, WriteLock>)[safeKey]
            Preconditions.checkNotNull(found, "Argument must not be null")
            val writeLock = found as WriteLock
            val interested = writeLock.interestedThreads
            // Releasing more times than the lock was acquired fails here, before the count is
            // changed.
            if (interested < 1) {
                throw IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey +
                        ", interestedThreads: " + writeLock.interestedThreads)
            }
            writeLock.interestedThreads = interested - 1
            // The lock leaves the map only when no thread is interested any more. Example: a count
            // of 2 drops to 1 and the lock stays mapped.
            if (writeLock.interestedThreads == 0) {
                val removed = (source as HashMap<String, WriteLock>).remove(safeKey) as WriteLock
                if (removed != writeLock) {
                    throw IllegalStateException("Removed the wrong lock, expected to remove: " + writeLock +
                            ", but actually removed: " + removed + ", safeKey: " + safeKey)
                }
                val pool = holder as LockPool
                synchronized(pool.queue) {
                    // At most 10 spare locks are kept for reuse; any beyond that are simply
                    // dropped.
                    if (pool.queue.size < 10) {
                        pool.queue.offer(removed)
                    }
                }
            }
            writeLock
        }
        lock.lock.unlock()
    }

    fun removeLast(): Any? {
        val head = source as LinkedEntry
        var last = head.prev
        while (true) {
            var removed: Any? = null
            // Reaching the head again means the list holds no values, so null is returned.
            if (last == head) {
                return null
            }
            val values = last.values
            var size = values?.size ?: 0
            if (size > 0) {
                size--
                removed = last.values.removeAt(size)
            }
            if (removed != null) {
                return removed
            }
            // unlink the empty entry and drop its key
            val previous = last.prev
            previous.next = last.next
            last.next.prev = previous
            val keyToEntry = holder as HashMap<PoolKey, LinkedEntry>
            val key = last.key
            keyToEntry.remove(key)
            key.offer()
            // last's own prev pointer is untouched by the unlink above, so the walk continues
            // toward the head.
            last = last.prev
        }
    }
}

// Cut from requestMapUpdate (an app role kept in src): a task started before the update request whose
// class (app.tasks.ContextTask kind 2) nothing in the tree defines or names elsewhere:
//     BackgroundThread(ContextTask(context, 2)).start()
