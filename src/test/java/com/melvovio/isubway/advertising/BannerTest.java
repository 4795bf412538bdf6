package com.melvovio.isubway.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvovio.isubway.app.HomeActivity;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /** App.onCreate runs once per process on a device; each test here makes a new App and home. */
    @After
    public void allowANewApp() {
        start.StartApp.endProcess();
    }

    private static HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void theBannerShowsUntilAPurchaseRemovesTheAds() {
        HomeActivity home = start();
        assertNotNull(home.bannerAdView.findViewWithTag("banner_ad"));
        PremiumHelper.getInstance().activePurchase = true;
        // The home screen checks the premium state again (as on resume after the paywall).
        home.updateAdBanner();
        assertTrue(AdvertisingManager.adsRemoved);
        assertEquals(Integer.valueOf(0), home.viewModel.bannerHeight().getValue());
    }
}
