// Stand-in for the premium-helper SDK's billing connection, a suspend call: like a store connection it
// answers on a later turn of the main thread, never within the call; there is nothing to fail here.
package com.zipoapps.premiumhelper

import android.os.Handler
import android.os.Looper
import com.zipoapps.premiumhelper.util.PHResult
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun PremiumHelper.connectBilling(): PHResult<Boolean> = suspendCancellableCoroutine { connection ->
    Handler(Looper.getMainLooper()).post { connection.resume(PHResult.Success(true)) }
}
