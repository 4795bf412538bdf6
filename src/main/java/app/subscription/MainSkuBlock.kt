/*
 * Reads the main SKU id from remote config and loads its offer. Returns the offer, or null when
 * the load result has no value.
 */
package app.subscription

import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.configuration.Configuration

class MainSkuBlock {

    suspend operator fun invoke(): Any? {
        val mainSku = PremiumHelper.getInstance().remoteConfig.get(Configuration.PH_MAIN_SKU) as String
        return PremiumHelper.getInstance().toto.loadOffer(mainSku).getOrNull()
    }
}
