/*
 * Provides a shared two-argument function reference that creates a SemaphoreSegment from a numeric
 * id and an optional previous segment.
 */
package semaphore

import functions.ViewEventCallback
import kotlin.jvm.internal.FunctionReferenceImpl

class SegmentFunction(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), ViewEventCallback {

    /**
     * Any Number id is narrowed to Long, and the third constructor argument is always 0.
     */
    override fun invoke(id: Any?, prev: Any?): Any? =
        SemaphoreSegment((id as Number).toLong(), prev as SemaphoreSegment?, 0)

    companion object {
        @JvmField
        val INSTANCE = SegmentFunction(
            2, Semaphores::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
