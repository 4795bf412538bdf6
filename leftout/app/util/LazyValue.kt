package app.util

import app.cache.ContextHolder
import app.cache.DiskCache
import app.cache.FileDiskCache
import app.cacheconfig.DiskCacheConfig
import app.location.ClientFactory
import app.guard.Guard
import app.config.MapBundleHelper
import app.state.UnitType

import java.io.File

/**
 * One holder used by several accessors; resolver must have the type each accessor casts it to, or
 * a ClassCastException is thrown.
 */
class LazyValue(var resolver: Any?) : ValueProvider {
    @Volatile
    var value: Any? = null

    constructor() : this(null)

    val diskCache: DiskCache
        get() {
            // Double-checked locking on the volatile value, so the cache is built at most once
            // across threads.
            if (value == null) {
                synchronized(this) {
                    if (value == null) {
                        val cacheDir =
                            ((resolver as DiskCacheConfig).contextHolder as ContextHolder).context.cacheDir
                        val diskCacheDir = if (cacheDir == null) {
                            null
                        } else {
                            File(cacheDir, "image_manager_disk_cache")
                        }
                        value = if (diskCacheDir != null && (diskCacheDir.isDirectory || diskCacheDir.mkdirs())) {
                            FileDiskCache(diskCacheDir)
                        } else {
                            null
                        }
                    }
                    // A missing or uncreatable cache directory leaves value null, so
                    // MapBundleHelper(3) is stored instead.
                    if (value == null) {
                        value = MapBundleHelper(3)
                    }
                }
            }
            return value as DiskCache
        }

    fun resolve(argument: Any?): Any? {
        val current = value
        if (current != null) {
            return current
        // [lines 58-63 stand in src/main/java/app/util/LazyValue.kt]
                val factory = resolver as ClientFactory?
                result = factory!!.invoke(argument)
                // [lines 66-71 stand in src/main/java/app/util/LazyValue.kt]
        return result
    }

    fun setState(newState: UnitType) {
        Guard.checkNotNull(newState, "newState")
        // Ignores a repeat of the current state and any change once SHUTDOWN has been reached.
        if (value !== newState && value !== UnitType.SHUTDOWN) {
            value = newState
            if ((resolver as ArrayList<*>).isEmpty()) {
                return
            }
            val listeners = resolver as ArrayList<*>
            resolver = ArrayList<Any>()
            val iterator = listeners.iterator()
            if (iterator.hasNext()) {
                throw androidx.viewpager.widget.a_2.h(iterator)
            }
        }
    }

    override fun get(): Any? {
        if (value == null) {
            synchronized(this) {
                if (value == null) {
                    val result = (resolver as ValueProvider).get()
                    // A null result from the provider is rejected rather than cached.
                    Checks.checkNotNull(result, "Argument must not be null")
                    value = result
                }
            }
        }
        return value
    }
}
