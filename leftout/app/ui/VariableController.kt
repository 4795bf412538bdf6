/*
 * Keeps a concurrent registry of variables by name and a concurrent observer queue. Its binding
 * pairs the controller with a VariableCallback built during construction. observeVariables
 * attaches a callback only to the variables registered at call time, so variables added later do
 * not get it.
 */
package app.ui

import android.os.Handler
import android.os.Looper

import callbacks.VariableCallback
import observers.VariableObserver
import variables.ClickListener

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class VariableController {
    @JvmField val variables: ConcurrentHashMap<String, ClickListener>
    @JvmField val observers: ConcurrentLinkedQueue<VariableObserver>
    @JvmField val activeSet: LinkedHashSet<Any>
    @JvmField val queue: ConcurrentLinkedQueue<Any>
    @JvmField val binding: VariableBinding

    init {
        Handler(Looper.getMainLooper())
        variables = ConcurrentHashMap()
        observers = ConcurrentLinkedQueue()
        LinkedHashMap<Any, Any>()
        activeSet = LinkedHashSet()
        LinkedHashSet<Any>()
        queue = ConcurrentLinkedQueue()
        // The callback receives this while init is still running. The collections above are
        // already assigned at this point, so they exist if the callback reads them.
        val callback = VariableCallback(this, 2)
        binding = VariableBinding(this, callback)
    }

    fun addObserver(observer: VariableObserver) {
        observers.add(observer)
    }

    // Registers the observer on every variable known so far
    fun observeVariables(observer: VariableCallback) {
        for (variable in variables.values) {
            variable.listeners.add(observer)
        }
    }
}
