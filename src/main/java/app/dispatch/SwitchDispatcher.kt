package app.dispatch

import app.task.TaskRunnable
import com.melvovio.isubway.SplashActivity

// Shared implementation of several single-argument lambdas; [kind] selects the body, [target] is the captured value.
class SwitchDispatcher(val target: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        17 -> {
            val activity = target as SplashActivity
            // Posting makes the runnable run later on the handler's looper, not inside this call.
            activity.handler.post(TaskRunnable(activity, 1)); Unit
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
