/*
 * Reports the device's connection kind as a short string for logs, read from the active network's
 * capabilities.
 */
package app.mobile

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Device facts for logs. */
object MobileConfig {
    @JvmStatic
    fun getInstance(): MobileConfig = this

    /** "wifi", "cellular", "other" or "offline". */
    @JvmStatic
    fun networkInfo(context: Context): String {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return "offline"
        // With no active network, or no capabilities for it, the result is "offline".
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "offline"
        // Wi-Fi is checked first, so a network with both transports reads as "wifi".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "other"
        }
    }
}
