package app.jobs

import app.subscription.Logger2
import android.util.Log
import T3.TokenCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Shared callback object; [kind] selects the behaviour and [receiver] is the object it works on.
 * The permission-result and insets roles wait at the end of leftout/app/jobs/CallbackAdapter.kt until
 * the onboarding pages, the plan page and LocationSetup compile.
 */
class CallbackAdapter(
    val receiver: Any?,
    val kind: Int,
) : OnCompleteListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        when (this.kind) {
            // Only the success flag is passed on; the result and the exception are not.
            10 -> {
                (this.receiver as (Boolean) -> Unit).invoke(task.isSuccessful)
            }

            19 -> {
                // On failure the exception is logged and the receiver is not called.
                if (!task.isSuccessful) {
                    Log.w("T3.e", "Fetching FCM registration token failed", task.exception)
                } else {
                    val token = task.result as String
                    Logger2.info("T3.e", "getToken received")
                    // With no receiver, the fetched token is discarded.
                    val tokenReceiver = receiver as TokenCallback?
                    if (tokenReceiver != null) {
                        tokenReceiver.onToken(token)
                    }
                }
            }

            else -> {
                // result is read only after a success check, because Task.result throws on a
                // failed task.
                if (task.isSuccessful) {
                    Log.d("Installations", "Installation ID: " + (task.result as String))
                    (receiver as TokenCallback).onToken(task.result as String)
                } else {
                    Log.e("Installations", "Unable to get Installation ID")
                }
            }
        }
    }

}
