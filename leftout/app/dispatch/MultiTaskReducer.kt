/*
 * Combines two untyped arguments into one result, and the integer kind fixed at construction picks
 * the branch. Most branches are fold steps: the running accumulator comes first and a context
 * element second. Each branch casts its arguments to the types it expects. Every kind above 10
 * falls to the thread-state branch, which writes into shared arrays in order.
 */
package app.dispatch

import app.context.CombinedContext
import app.context.ContextElement
import app.context.EmptyContext
import app.context.ExecutionContext
import app.context.Interceptor
import app.context.InterceptorKey
import app.helpers.CardHelper
import app.map.MarkerTagAction
import app.modules.SerializerModules
import app.reflect.ClassDescriptor
import app.threadcontext.ThreadBoundElement
import app.threadcontext.ThreadState

/** Two-argument callbacks and folds of several call sites; [kind] selects the body. */
class MultiTaskReducer(@JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        // Resolves serializers for the type-argument list; the !! throws NullPointerException when
        // none are resolved. Kind 1 wraps any non-null result with CardHelper.nullable.
        0 -> { val dh = first as ClassDescriptor; val list = second as List<*>; MarkerTagAction.parameterizedSerializer(dh, MarkerTagAction.serializersFor(SerializerModules.EMPTY, list, true)!!, DeparturesFragment(list, 0)) }
        1 -> {
            val dh = first as ClassDescriptor
            val list = second as List<*>
            val serializer = MarkerTagAction.parameterizedSerializer(dh, MarkerTagAction.serializersFor(SerializerModules.EMPTY, list, true)!!, DeparturesFragment(list, 1))
            if (serializer != null) CardHelper.nullable(serializer) else null
        }
        // Joins elements with a comma and a space. The empty accumulator gives just the element,
        // so folding A and B from an empty string yields A, B.
        2 -> { val acc = first as String; val element = second as ContextElement; if (acc.isEmpty()) element.toString() else "$acc, $element" }
        3 -> {
            val context = first as ExecutionContext
            val element = second as ContextElement
            var result: ExecutionContext = element
            // Any element with the same key is removed first, so the added element replaces it. If
            // nothing remains, the result is the element alone.
            val minusKey = context.minusKey(element.key)
            val empty = EmptyContext.INSTANCE
            // keep the interceptor outermost so it is found first
            if (minusKey !== empty) {
                val key = InterceptorKey.INSTANCE
                val interceptor = minusKey.get(key) as Interceptor?
                if (interceptor == null) {
                    result = CombinedContext(element, minusKey)
                } else {
                    val left = minusKey.minusKey(key)
                    // For example, a context holding X and interceptor I, plus Y, gives
                    // Combined(I, Combined(Y, X)). With no X it gives Combined(I, Y).
                    result = if (left === empty) CombinedContext(interceptor, result) else CombinedContext(interceptor, CombinedContext(element, left))
                }
            }
            result
        }
        // The element is ignored and the flag passes through unchanged.
        4 -> { val keepGoing = first as Boolean; second as ContextElement?; keepGoing }
        5 -> (first as ExecutionContext).plus(second as ContextElement)
        6 -> (first as ExecutionContext).plus(second as ContextElement)
        7 -> first == second
        // Counts elements: each one adds 1, whatever its type.
        8 -> { val index = first as Int; second as ContextElement?; index + 1 }
        9 -> {
            var index = first
            val element = second as ContextElement?
            if (element is ThreadBoundElement) {
                // A non-Int accumulator counts as 1, and a count of 0 is replaced by the element
                // itself. Folding two thread-bound elements A and B from 0 gives A, then 2.
                val count = (first as? Int) ?: 1
                index = if (count == 0) element else count + 1
            }
            index
        }
        // Keeps the first thread-bound element seen; later ones leave the result unchanged.
        10 -> { var result = first as ThreadBoundElement?; val element = second as ContextElement?; if (result == null) result = element as? ThreadBoundElement; result }
        else -> {
            val accum = first as ThreadState
            val element = second as ContextElement?
            if (element is ThreadBoundElement) {
                // Each thread-bound element's updated value and the element itself are stored at
                // the same index before the index advances. Both arrays need room for every such
                // element, or the write throws ArrayIndexOutOfBoundsException.
                val value = element.updateContext(accum.context)
                val index = accum.index
                accum.values[index] = value
                accum.index = index + 1
                accum.elements[index] = element
            }
            accum
        }
    }
}
