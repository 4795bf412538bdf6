/*
 * Checks purchase signatures against a public key and keeps the verified, purchased ones in a list
 * that other code reads. Construction launches two coroutines on a main-thread scope. One collects
 * the premium state flow. The other connects billing and then runs a callback. Neither coroutine
 * is awaited, so the constructor returns before billing is connected.
 */
package app.subscription

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.support.ObjectWrapper
import com.android.billingclient.api.Purchase
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BillingManager(
    activity: AppCompatActivity?,
    val listenerWrapper: ObjectWrapper,
    val publicKey: String?
) {
    /**
     * Copy-on-write, so code iterating the list sees a snapshot while handlePurchase appends.
     * Entries are never removed here.
     */
    val purchases: MutableList<Purchase> = CopyOnWriteArrayList()
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    companion object {
        @JvmField
        val TAG: String = BillingManager::class.java.simpleName
    }

    init {
        Handler(Looper.getMainLooper())
        Log.d(TAG, "Creating Billing client.")
        Log.d(TAG, "Starting setup.")

        scope.launch { ObserveStatusBlock(this@BillingManager)() }
        val callback = BillingRunnable(this, 9)
        scope.launch { PurchaseCallbackBlock(callback)() }
    }

    /**
     * A check that throws IOException counts as a failed check. Only verified purchases in the
     * PURCHASED state are kept. The same purchase handled twice is added twice.
     */
    fun handlePurchase(purchase: Purchase) {
        val originalJson = purchase.originalJson
        val signature = purchase.signature
        var result: Boolean
        try {
            result = Security.verifyPurchase(publicKey, originalJson, signature)
        } catch (e: IOException) {
            Log.e(TAG, "Got an exception trying to validate a purchase: $e")
            result = false
        }
        if (!result) {
            Log.w(TAG, "Got a purchase: $purchase; but signature is bad. Skipping...")
            return
        }
        Log.d(TAG, "Got a verified purchase: $purchase")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "product is purchased")
            purchases.add(purchase)
        }
    }
}
