/*
 * Duplicates SegmentFunction: a singleton function reference whose invoke builds a
 * SemaphoreSegment from an id and a nullable previous segment.
 */
package semaphore

import functions.ViewEventCallback
import kotlin.jvm.internal.FunctionReferenceImpl

class SegmentFunctionCopy(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), ViewEventCallback {

    override fun invoke(id: Any?, prev: Any?): Any? =
        SemaphoreSegment((id as Number).toLong(), prev as SemaphoreSegment?, 0)

    companion object {
        // JvmField exposes INSTANCE as a static field, so Java callers share this one object
        // without a getter.
        @JvmField
        val INSTANCE = SegmentFunctionCopy(
            2, Semaphores::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
