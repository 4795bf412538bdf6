/*
 * Drives the subscription paywall from a launched app. setUp gives the billing helper a main
 * product with one monthly price, and open reaches the paywall through the settings drawer's
 * upgrade item. The tests then check the offer, the features, the terms link and continuing free.
 * They also check buying without a purchase, buying with one that the test placed in
 * ownedPurchases, and the refusal of that unsigned purchase when it is restored at start.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.melvovio.isubway.subscription.SubscriptionActivity;
import com.melvovio.isubway.subscription.SubscriptionTermsActivity;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import analytics.Analytics;
import com.melvovio.isubway.R;
import com.melvovio.isubway.app.AppActivityHolder;
import core.AppHolder;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaywallTest {
    private PremiumHelper helper;
    private SubscriptionActivity activity;

    @Before
    public void setUp() {
        helper = PremiumHelper.getInstance();
        // The main_sku value must equal the product id stored below, or the paywall would find no
        // details for its offer.
        helper.remoteConfig.set("main_sku", "melvovio_monthly");
        // A single pricing phase of $2.99 for P1M, one month in ISO 8601 duration form. It
        // supplies the subtitle price and the monthly footer text checked later.
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase("$2.99", "P1M")));
        helper.toto.productDetails.put("melvovio_monthly", new ProductDetails("melvovio_monthly",
                Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("p1m", null, "token", phases))));
    }

    @After
    public void endProcess() {
        StartApp.endProcess();
    }

    /** From the start: the settings drawer's upgrade item opens the paywall; the start gives its window the system bars' insets. */
    private SubscriptionFragment open() throws Exception {
        StartApp app = new StartApp();
        app.launch();
        AppActivityHolder navigator = AppHolder.Instance.navigator;
        navigator.drawerLayout.openDrawer(navigator.rightDrawer, false);
        shadowOf(Looper.getMainLooper()).idle();
        navigator.rightDrawer.findViewById(R.id.actionUpgrade).performClick();
        // The result is cast to SubscriptionActivity, so the upgrade click must have started that
        // activity.
        activity = (SubscriptionActivity) app.follow(null);
        SubscriptionFragment paywall = (SubscriptionFragment) activity.getSupportFragmentManager().findFragmentByTag("w");
        // Writes a picture of the paywall window to target/paywall.png on every open.
        StartApp.save(paywall.getDialog().getWindow().getDecorView(), new File("target/paywall.png"));
        return paywall;
    }

    /**
     * Clicks the buy control and advances the looper clock by 10 seconds, so delayed work of the
     * purchase flow runs before the checks.
     */
    private void buy(SubscriptionFragment paywall) {
        paywall.bindings.loadingView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void paywallShowsTheOfferAndTheFeatures() throws Exception {
        SubscriptionFragment paywall = open();
        assertEquals("$2.99", paywall.bindings.subtitleText.getText().toString());
        assertEquals(activity.getString(R.string.subscription_period_monthly), paywall.bindings.footerText.getText().toString());
        // The feature pager holds three pages.
        assertEquals(3, paywall.pager.getAdapter().getItemCount());
        // the buy control, the first feature's picture and the terms line show
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ImageView picture = paywall.getView().findViewById(R.id.feature_image);
        assertTrue(paywall.bindings.loadingView.getHeight() > 0 && picture.getHeight() > 1);
        assertTrue(app.search.StationSheetTest.onScreen(paywall.getView().findViewById(R.id.terms)));
    }

    @Test
    public void buyingUnpaidEndsInTheFailurePathWithAdsOn() throws Exception {
        SubscriptionFragment paywall = open();
        buy(paywall);
        // Without an owned purchase, neither the analytics flag nor the helper may report a
        // subscription.
        assertFalse(Analytics.isSubscribed() || helper.hasActivePurchase());
        assertEquals(View.GONE, paywall.overlay.fadeView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPurchaseSetByTheTestRemovesAdsAndClosesThePaywall() throws Exception {
        // Added before open, so the purchase is already owned when the buy flow asks for it; its
        // signature is the literal "unsigned".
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
        // The same unsigned purchase, present at start, must leave the billing client's purchase
        // list empty.
        assertTrue(SubscriptionManager.getInstance().billing.getPurchases().isEmpty());
        assertFalse(Analytics.isSubscribed());
    }

    @Test
    public void theTermsLinkOpensTheTermsScreen() throws Exception {
        open().getView().findViewById(R.id.terms).performClick();
        assertEquals(SubscriptionTermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void continueFreeClosesThePaywall() throws Exception {
        SubscriptionFragment paywall = open();
        paywall.bindings.contentView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The default is 0, so a positive value means a view time was stored on closing.
        assertTrue(activity.getSharedPreferences("subprefs", 0).getLong("last_view", 0) > 0);
    }
}
