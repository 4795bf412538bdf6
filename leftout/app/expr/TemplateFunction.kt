/*
 * The body text is parsed once, when the function is constructed. Each call to a builds a fresh
 * controller and context around a variable map of the arguments, then evaluates the parsed body in
 * that scope.
 */
package app.expr

import m5.n_2
import m5.v_2

/** Function declared in a template: binds the arguments to the parameter names and evaluates the body. */
class TemplateFunction(
    val name: String,
    val parameters: ArrayList<Any>,
    val resultType: n_2,
    val parameterNames: ArrayList<String>,
    bodyExpression: String
) : v_2() {

    val body = m5.c(bodyExpression)

    override fun a(context: t2.q_2, evaluable: m5.k_2, args: List<Any?>): Any? {
        val map = LinkedHashMap<String, Any?>()
        // Arguments are matched to names by position. Fewer args than names throws
        // IndexOutOfBoundsException, extra args are ignored, and a repeated name keeps its last
        // argument.
        parameterNames.forEachIndexed { index, parameterName ->
            map[parameterName] = args[index]
        }
        val variables = E4.a_2(map)
        val scopedController = E4.j_2(context.b as E4.k_2, variables)
        val scopedContext = t2.q_2(
            scopedController, context.c as A4.e,
            context.d_2 as I2.c, context.e as I2.c
        )
        return d3.a_2(scopedContext, 12).j(body)
    }

    override fun b(): List<Any> = parameters
    override fun c(): String = name
    override fun d(): n_2 = resultType
    override fun f(): Boolean = false
}
