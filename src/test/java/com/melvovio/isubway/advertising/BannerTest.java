/*
 * Launches the home screen and checks that a banner ad view is shown. It then runs the billing
 * helper's purchase flow with an owned purchase and checks that the banner is removed and ads are
 * flagged off. The banner height the view model reports must drop to zero.
 */
package com.melvovio.isubway.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.melvovio.isubway.app.HomeActivity;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.offers.OffersLoaded;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @After
    public void endProcess() {
        StartApp.endProcess();
    }

    /** A purchase made while the home screen runs (the SDK's purchase flow, as the paywall runs it) removes the banner at once. */
    @Test
    public void theBannerGoesWhenAPurchaseArrives() throws Exception {
        HomeActivity home = (HomeActivity) new StartApp().launch();
        assertNotNull(home.bannerAdView.findViewWithTag("banner_ad"));
        PremiumHelper helper = PremiumHelper.getInstance();
        // Added before the purchase call, so the flow finds the product owned.
        helper.ownedPurchases.add(new Purchase("{\"productIds\":[\"monthly\"]}", "unsigned"));
        // The offer carries product details with no subscription offers.
        helper.toto.purchase(home, new OffersLoaded("monthly", new ProductDetails("monthly", Collections.emptyList())));
        // Idles so the purchase result posted to the main looper reaches the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.bannerAdView.findViewWithTag("banner_ad"));
        assertTrue(AdvertisingManager.adsRemoved);
        // The view model must report a banner height of zero once the banner is gone.
        assertEquals(Integer.valueOf(0), home.viewModel.bannerHeight().getValue());
    }
}
