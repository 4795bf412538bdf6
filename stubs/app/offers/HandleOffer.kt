// Stand-in for the premium-helper SDK's offer handling: runs the stand-in purchase flow for the chosen offer.
package app.offers

import android.app.Activity
import com.zipoapps.premiumhelper.toto.TotoFeature

suspend fun handleOffer(offer: OfferResult, toto: TotoFeature, activity: Activity) = toto.purchase(activity, offer)
