/*
 * Launches the app as a returning, non-premium user and checks the interstitial view tagged
 * interstitial_ad in the home window's decor view. The service's back-off is set to 1 s, and
 * real-clock sleeps of 1.1 s step past it. The tests cover the launch and drawer interstitials and
 * a blocked second one, no ads with a purchase or without consent, and the timed interstitial's 30
 * s wait. The drawer and idle helpers advance the looper, and consent is restored after each test.
 */
package com.melvovio.isubway.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.google.android.ump.UserMessagingPlatform;
import com.melvovio.isubway.R;
import com.melvovio.isubway.app.HomeActivity;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.interstitial.RefreshManager;
import start.StartApp;

/** From the start (a returning user, not premium): the launch, drawer and timed interstitials through the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * JUnit makes a new instance per test, so each test has its own StartApp and home.
     */
    final StartApp start = new StartApp();
    final Application app = RuntimeEnvironment.getApplication();
    HomeActivity home;

    @After
    public void allowANewApp() {
        // Resets consent to given, undoing withoutConsentNoAdIsRequested, before the process ends.
        UserMessagingPlatform.getConsentInformation(app).consentGiven = true;
        StartApp.endProcess();
    }

    /**
     * Advances the main looper's clock by the given seconds, running tasks due in that time.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Returns null when no interstitial is on screen.
     */
    View ad() {
        return home.getWindow().getDecorView().findViewWithTag("interstitial_ad");
    }

    /** The ad service's back-off between two interstitials (its remote setting), shortened to 1 s here. */
    void shortBackOff() {
        PremiumHelper.getInstance().remoteConfig.set(Configuration.INTERSTITIAL_BACKOFF.key, 1L);
    }

    /**
     * Opens or closes the start drawer without animation, then idles one second so any resulting
     * interstitial is shown.
     */
    void drawer(boolean open) {
        if (open) home.fragmentNavigator.drawerLayout.openDrawer(GravityCompat.START, false);
        else home.fragmentNavigator.drawerLayout.closeDrawer(GravityCompat.START, false);
        idle(1);
    }

    @Test
    public void theDrawerShowsAnInterstitialAndNotASecondWithinTheBackOff() throws Exception {
        app.getSharedPreferences("ads_prefs", 0).edit().putBoolean("blended_ads_debug", true).apply();
        shortBackOff();
        home = (HomeActivity) start.launch();
        // Clicking the ad view dismisses it, so the next ad() call sees only a new one.
        ad().performClick(); // the launch interstitial
        // Sleeps on the real clock, not the looper's, 100 ms past the 1 s back-off.
        Thread.sleep(1100);
        drawer(true);
        ad().performClick();
        // Closing the drawer right after the drawer interstitial falls inside the back-off, so no
        // ad may follow.
        drawer(false);
        assertNull(ad());
        // The debug overlay shows the last interaction's kind (green: minor, the drawer closing).
        View overlay = home.findViewById(R.id.remaining_popups);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(home.getColor(R.color.debug_green), ((ColorDrawable) overlay.getBackground()).getColor());
    }

    @Test
    public void aPurchaseRemovesEveryInterstitial() throws Exception {
        // With the helper reporting an active purchase, neither the launch nor the drawer may show
        // an interstitial.
        PremiumHelper.getInstance().activePurchase = true;
        shortBackOff();
        home = (HomeActivity) start.launch();
        assertNull(ad());
        Thread.sleep(1100);
        drawer(true);
        assertNull(ad());
    }

    @Test
    public void withoutConsentNoAdIsRequested() throws Exception {
        UserMessagingPlatform.getConsentInformation(app).consentGiven = false;
        shortBackOff();
        home = (HomeActivity) start.launch();
        assertNull(ad());
        // Without consent the banner is not requested either.
        assertNull(home.bannerAdView.findViewWithTag("banner_ad"));
        Thread.sleep(1100);
        drawer(true);
        assertNull(ad());
    }

    View refreshCheck() {
        // Idling afterward lets a triggered interstitial appear before ad() looks.
        RefreshManager.getInstance().checkRefreshState(); // as each resume does
        idle(1);
        return ad();
    }

    @Test
    public void theTimedInterstitialWaitsThirtySecondsAfterTheLastOne() throws Exception {
        // A second session: the start's first resume starts the refresh period, its second (the splash's end) shows one.
        app.getSharedPreferences("firebasecounters", 0).edit().putLong("numberOfSessions", 1).apply();
        shortBackOff();
        home = (HomeActivity) start.launch();
        ad().performClick();
        // The period's ad counter stands at 2 after the launch interstitial.
        assertEquals(2, app.getSharedPreferences("AdvertisingPreferencesBlended", 0).getLong("NumberOfAdsForInterstitialPeriod", 0));
        Thread.sleep(1100);
        // Only 1.1 s have passed since the last interstitial, well short of the 30 s wait, so none
        // is shown.
        assertNull(refreshCheck());
        // Backdates the last interstitial time by 31 s, just past the 30 s wait.
        app.getSharedPreferences("f", 0).edit().putLong("LAST_CAMPAIGN_TIME", System.currentTimeMillis() - 31000).apply();
        assertNull(refreshCheck()); // the one check skipped after a shown one
        // The check after the skipped one shows the timed interstitial.
        assertNotNull(refreshCheck());
    }
}
