/*
 * On SDK initialization success, builds an AdConfig from the extras, lets the loader adjust it,
 * creates the ad with the loader as listener and loads it. On error, logs the error and passes it
 * to the loader's failure callback.
 */
package ads.vungle

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.vungle.VungleMediationAdapter
import com.google.android.gms.ads.AdError
import com.vungle.ads.AdConfig
import com.vungle.ads.p_2
import initializer.AdLoadCallback

class VungleAppOpenListener(val loader: AppOpenLoader, val extras: Bundle, val context: Context, val placementId: String?) : AdLoadCallback {

  override fun onError(error: AdError) {
    Log.w(VungleMediationAdapter.TAG, error.toString())
    loader.callback.onFailure(error)
  }

  override fun onInitializeSuccess() {
    // Create an AdConfig and apply the Orientation setting to it.
    val adConfig = AdConfig()
    // Without the key, the AdConfig keeps its own orientation.
    if (extras.containsKey("adOrientation")) {
      val orientation = extras.getInt("adOrientation", 2)
      adConfig.setAdOrientation(orientation)
    }
    val config = loader.config
    loader.configure(adConfig, config)

    // Create an AppOpenAd instance.
    val ad = p_2(context, placementId!!, adConfig)
    // Stored on the loader first because the load call reads loader.appOpenAd.
    loader.appOpenAd = ad
    ad.setAdListener(loader)

    // Load an app open ad.
    loader.appOpenAd.load(loader.buildRequest(config))
  }
}
