// Cut from src/main/java/app/ui/LocalizedStrings.kt (merged class LocalizedStringsManager): its roles
// as a DivKit value provider and view property delegate, and kind 3 (a main-thread handler callback);
// nothing constructs these.
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View

import handlers.MessageCallback
import values.ValueProvider

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LocalizedStringsManager : ValueProvider, ReadOnlyProperty<View, Any?> {
    @JvmField var value: Any? = null

    constructor(value: Map<*, *>) {
        this.value = value
    }

    /**
     * Mode 3 stores a plain object; the other modes stand in src.
     */
    constructor(mode: Int) {
        when (mode) {
            3 -> {
                value = Any()
                Handler(Looper.getMainLooper(), MessageCallback(this, 1))
            }
        }
    }

    /**
     * Leaves value null, so value must be set to a map before get or getLocalizedString is called.
     */
    constructor()

    override fun get(name: String): Any? = (value as Map<*, *>)[name]

    override fun getValue(thisRef: View, property: KProperty<*>): Any? = value
}
