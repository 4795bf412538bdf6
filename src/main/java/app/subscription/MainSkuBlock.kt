package app.subscription

import com.zipoapps.premiumhelper.PremiumHelper

class MainSkuBlock {

    suspend operator fun invoke(): Any? {
        val cachedSkuDetails =
            PremiumHelper.getInstance().i.f(z6.n_2.PH_MAIN_SKU)
        return com.bumptech.glide.c.F(cachedSkuDetails)
    }
}
