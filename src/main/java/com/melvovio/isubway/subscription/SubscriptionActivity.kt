/*
 * Hosts a transparent paywall: on a fresh start it stores the caller's extras on
 * SubscriptionManager and shows SubscriptionFragment as a dialog tagged "w". The OnboardingFlow
 * acts as state owner and the activity itself as renderer, so CustomPremiumUiDelegate feeds offer
 * lists into render while the activity is started and turns events into navigation. render and
 * startPurchase reach the dialog and the flow's offers through that tag and that field, and a
 * dismissed dialog finishes the activity.
 */
package com.melvovio.isubway.subscription

import android.content.DialogInterface
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.core2.OnboardingFlow
import app.maps.MapDownloadListener
import app.offers.OfferResult
import app.offers.OffersFailure
import app.offers.OffersLoaded
import app.paywall.PaywallListener
import app.premium.PremiumArgs
import app.premium.PremiumRenderer
import app.premium.PremiumScreenType
import app.premium.PremiumStateOwner
import app.subscription.CameraListener
import app.subscription.Logger
import app.subscription.MapClickListener
import app.subscription.PurchaseDialogFragment
import app.subscription.SubscriptionFragment
import app.subscription.SubscriptionManager
import com.android.billingclient.api.ProductDetails
import com.melvovio.isubway.R
import kotlinx.coroutines.launch

class SubscriptionActivity : AppCompatActivity(), DialogInterface.OnDismissListener, DialogInterface.OnShowListener, MapClickListener, CameraListener, PremiumRenderer<List<OfferResult>>, MapDownloadListener, PaywallListener {
    /**
     * Assigned in onCreate before the delegate is built; startPurchase and the delegate both read
     * it afterwards.
     */
    lateinit var premiumViewModel: OnboardingFlow

    override fun onPaywallClosed() {
    }

    /** The buy button's fade ended: buy the offer loaded for these product details. */
    override fun startPurchase(productDetails: ProductDetails?) {
        // Null details mean there is nothing to buy, so the call returns without starting a
        // purchase.
        productDetails ?: return
        // Reuses the loaded offer whose sku equals the product id, else wraps the details in a new
        // OffersLoaded; with offers for A and B, details for B reuse B's offer while details for C
        // build OffersLoaded(C, details).
        @Suppress("UNCHECKED_CAST")
        val offer = (premiumViewModel.offers as List<OfferResult>).firstOrNull { it.sku == productDetails.productId }
            ?: OffersLoaded(productDetails.productId, productDetails)
        premiumViewModel.startPurchase(offer, this)
    }

    /**
     * Finish the activity without animation
     */
    override fun finish() {
        super.finish()
        // Called right after super.finish so the zero animation ids replace the default exit
        // transition.
        overridePendingTransition(0, 0)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the inflated layout picks up the transparent style's
        // attributes.
        theme.applyStyle(R.style.Theme_IsubwayTransparent, true)
        setContentView(R.layout.fragment_subscription)
        // A missing extra, or one that is not a PremiumScreenType, falls back to RELAUNCH.
        val screenType = (if (intent.hasExtra("premium_screen_type")) intent.getSerializableExtra("premium_screen_type") as? PremiumScreenType else null)
            ?: PremiumScreenType.RELAUNCH

        val args = PremiumArgs(screenType, intent.getStringExtra("source"))
        premiumViewModel = OnboardingFlow(lifecycleScope, args)
        // The delegate adds itself as a lifecycle observer in its init block, so the instance need
        // not be kept; passing this as renderer fixes SS to List<OfferResult>.
        CustomPremiumUiDelegate(this, premiumViewModel, this)

        // On recreation the delegate is still rebuilt, but the SubscriptionManager writes and the
        // new dialog are skipped, since the fragment manager restores the dialog already shown.
        if (savedInstanceState != null) {
            return
        }

        val bundleIntent = intent
        bundleIntent.getStringExtra("source")?.let {
            SubscriptionManager.getInstance()
            SubscriptionManager.lastPlan = it
        }
        bundleIntent.getBundleExtra("sourceBundle")?.let {
            SubscriptionManager.getInstance()
            SubscriptionManager.savedState = it
        }

        // Prepare arguments for SubscriptionFragment
        val args2 = Bundle().apply {
            // Missing extras default to 0 or false before being handed to the fragment.
            putInt("statusBarHeight", bundleIntent.getIntExtra("statusBarHeight", 0))
            putInt("navigationBarHeight", bundleIntent.getIntExtra("navigationBarHeight", 0))
            putBoolean("fromOnboarding", bundleIntent.getBooleanExtra("fromOnboarding", false))
            putBoolean("fromRemoteUpsell", bundleIntent.getBooleanExtra("fromRemoteUpsell", false))
        }

        // Show dialog
        Logger.debug("SubscriptionActivity", "showSubscriptionFragment - showing upsell dialog")
        val subscriptionFragment = SubscriptionFragment()
        subscriptionFragment.arguments = args2

        // The tag "w" is how render looks this dialog up, so both places must use the same tag.
        subscriptionFragment.show(supportFragmentManager, "w")
    }


    /**
     * Handle dialog dismiss event
     */
    override fun onDismiss(dialog: DialogInterface) {
        Logger.debug("SubscriptionActivity", "onDismiss - finishing activity")
        // Any dialog dismissal ends the activity, which through the overridden finish closes
        // without animation.
        finish()
    }

    override fun onShow(dialog: DialogInterface?) {
        Logger.debug("SubscriptionActivity", "onShow - dialog is now visible")
    }

    class CustomPremiumUiDelegate<SS>(
        val activity: ComponentActivity,
        val stateOwner: PremiumStateOwner<SS>,
        val renderer: PremiumRenderer<SS>
    ) : DefaultLifecycleObserver {

        init {
            // Because the observer is added while Activity.onCreate runs, its onCreate below fires
            // once the lifecycle reaches CREATED.
            activity.lifecycle.addObserver(this)
        }

        override fun onCreate(owner: LifecycleOwner) {
            // Launched in lifecycleScope so collection stops when the activity is destroyed;
            // collectLifecycle itself suspends until then.
            activity.lifecycleScope.launch {
                collectLifecycle()
            }
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun render(data: List<OfferResult>) {
        // Only the first result counts: an OffersLoaded is bound as a one-item list, an
        // OffersFailure shows the failure view, and any other type does nothing once the dialog is
        // found.
        val result = data.firstOrNull()
        if (result != null) {
            val fragment = supportFragmentManager.findFragmentByTag("w") as PurchaseDialogFragment?
            if (fragment != null) {
                if (result is OffersLoaded) {
                    fragment.bindings.handleSubscriptions(arrayListOf(result.offer))
                } else if (result is OffersFailure) {
                    fragment.bindings.showPurchaseFailure(false, false)
                }
                return
            }
        }
        // The exception is only built, not thrown
        IllegalStateException("Failed to load offers: $data")
        // Reached for an empty list or when no fragment is tagged "w"; in the second case this
        // lookup is null too and nothing is shown.
        val fragment = supportFragmentManager.findFragmentByTag("w") as PurchaseDialogFragment?
        fragment?.bindings?.showPurchaseFailure(false, false)
    }
}
