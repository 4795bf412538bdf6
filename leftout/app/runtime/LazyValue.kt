/*
 * A Provider that runs init on the first get and then returns the cached value.
 */
package app.runtime

import app.provider.Provider

class LazyValue(
    val kind: Int,
    init: () -> Any,
) : Provider {
    val value: Lazy<Any> = lazy(init)

    override fun get(): Any = value.value
}
