package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.melvovio.isubway.subscription.SubscriptionActivity;
import com.melvovio.isubway.subscription.SubscriptionTermsActivity;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import analytics.Analytics;
import com.melvovio.isubway.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaywallTest {
    private PremiumHelper helper;
    private SubscriptionActivity activity;

    @Before
    public void setUp() {
        PremiumHelper.initialize(RuntimeEnvironment.getApplication(), new PremiumHelperConfiguration(null, null, null, null));
        helper = PremiumHelper.getInstance();
        helper.remoteConfig.set("main_sku", "melvovio_monthly");
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase("$2.99", "P1M")));
        helper.toto.productDetails.put("melvovio_monthly", new ProductDetails("melvovio_monthly",
                Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("p1m", null, "token", phases))));
    }

    private SubscriptionFragment open() {
        activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Billing is connected at the start (the splash screen), with the app's licence key.
        SubscriptionManager.startPurchase(activity, "a2V5");
        shadowOf(Looper.getMainLooper()).idle();
        SubscriptionFragment paywall = (SubscriptionFragment) activity.getSupportFragmentManager().findFragmentByTag("w");
        // The system bars' insets reach the paywall, which then sets up its buttons.
        ViewCompat.dispatchApplyWindowInsets(paywall.getView(), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        return paywall;
    }

    private void buy(SubscriptionFragment paywall) {
        paywall.bindings.loadingView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paywallShowsTheOfferAndTheFeatures() {
        SubscriptionFragment paywall = open();
        assertEquals("$2.99", paywall.bindings.subtitleText.getText().toString());
        assertEquals(activity.getString(R.string.subscription_period_monthly), paywall.bindings.footerText.getText().toString());
        assertEquals(3, paywall.pager.getAdapter().getItemCount());
        // the buy control, the first feature's picture and the terms line show
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ImageView picture = paywall.getView().findViewById(R.id.feature_image);
        assertTrue(paywall.bindings.loadingView.getHeight() > 0 && picture.getHeight() > 1);
        assertTrue(app.search.StationSheetTest.onScreen(paywall.getView().findViewById(R.id.terms)));
    }

    @Test
    public void buyingUnpaidEndsInTheFailurePathWithAdsOn() {
        SubscriptionFragment paywall = open();
        buy(paywall);
        assertFalse(Analytics.isSubscribed());
        assertEquals(View.GONE, paywall.overlay.fadeView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPurchaseSetByTheTestRemovesAdsAndClosesThePaywall() throws Exception {
        helper.ownedPurchases.add(new Purchase("{\"productIds\":[\"melvovio_monthly\"]}", "unsigned"));
        SubscriptionFragment paywall = open();
        buy(paywall);
        assertTrue(Analytics.isSubscribed());
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("subprefs", 0).getBoolean("has_subscribed_before", false));
    }

    @Test
    public void restoreAtStartRefusesAnUnsignedPurchase() throws Exception {
        helper.ownedPurchases.add(new Purchase("{\"productIds\":[\"melvovio_monthly\"]}", "unsigned"));
        open();
        assertTrue(SubscriptionManager.getInstance().billing.getPurchases().isEmpty());
        assertFalse(Analytics.isSubscribed());
    }

    @Test
    public void theTermsLinkOpensTheTermsScreen() {
        open().getView().findViewById(R.id.terms).performClick();
        assertEquals(SubscriptionTermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void continueFreeClosesThePaywall() {
        SubscriptionFragment paywall = open();
        paywall.bindings.contentView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("subprefs", 0).getLong("last_view", 0) > 0);
    }
}
