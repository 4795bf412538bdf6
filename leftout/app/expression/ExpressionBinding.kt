/*
 * Holds the collaborators for one expression binding: bindView forwards to the optional listener,
 * and the first attachOnce dispatches a kind-0 ResolverAction through the resolver's own
 * dispatcher and then notifies the host.
 */
package app.expression

import app.helper.BindingHelper
import app.host.BindingHost
import app.store.RuntimeStore
import app.support.ObjectWrapper
import v4.ChangeInfo

class ExpressionBinding(
    val expressionResolver: ExpressionResolver,
    val actionHandler: BindingHost,
    val bindingListener: BindingHelper?,
    val functionProvider: ObjectWrapper,
    val runtimeStore: RuntimeStore
) {

    var attached = true

    fun bindView(view: ChangeInfo) {
        bindingListener?.bindView(view)
    }

    // Runs only on the first call.
    fun attachOnce() {
        if (attached) {
            // The flag is cleared before dispatching, so a nested call made during dispatch or
            // onAttach finds it false and does nothing.
            attached = false
            val resolver = expressionResolver
            val action = ResolverAction(resolver, 0)
            resolver.dispatcher.dispatch(resolver, action)
            actionHandler.onAttach()
        }
    }
}
