/*
 * Function objects over expression nodes; every kind makes the same call on node.a.c, skipped when
 * null.
 */
package app.expr

class NodeDisposer(val kind: Int) : (ExpressionNode) -> Unit {
    override fun invoke(node: ExpressionNode) {
        when (kind) {
            0 -> { node.a.c?.a() }
            else -> { node.a.c?.a() }
        }
    }

    companion object {
        val DISPOSE_NODE = NodeDisposer(0)
        val DISPOSE_SUBTREE = NodeDisposer(1)
    }
}
