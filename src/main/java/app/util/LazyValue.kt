package app.util

import android.content.Context

/**
 * Makes its value on first use with the factory in resolver, then keeps it; T is the value's type.
 */
class LazyValue<T>(var resolver: Any?) {
    @Volatile
    var value: Any? = null

    @Suppress("UNCHECKED_CAST")
    fun resolve(argument: Any?): T {
        val current = value
        if (current != null) {
            return current as T
        }

        var result: Any? = null
        synchronized(this) {
            result = value
            if (result == null) {
                val factory = resolver as ((Context) -> Any?)?
                result = factory!!.invoke(argument as Context)
                this.value = result
                // The factory is dropped after its first use and never called again.
                this.resolver = null
            }
        }

        return result as T
    }
}
