/*
 * Builds LocationProvider instances whose client is the fused location client for the given
 * context. FACTORY is the single instance that LocationProvider.SHARED hands to LazyValue.
 */
package app.location

import android.content.Context
import com.google.android.gms.location.LocationServices

class ClientFactory: (Context) -> LocationProvider {
    override fun invoke(context: Context) = LocationProvider().apply {
        this.client = LocationServices.getFusedLocationProviderClient(context)
    }
    companion object {
        val FACTORY = ClientFactory()
    }
}
