package com.melvovio.isubway.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.work.impl.constraints.trackers.a_2;

import com.applovin.impl.N_2;
import com.google.android.ump.UserMessagingPlatform;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.time.Duration;

import com.melvovio.isubway.R;

import app.interstitial.BlendedAdManager;
import app.interstitial.CampaignManager;
import app.interstitial.ShowCampaignTask;

import app.interstitial.InteractionType;
import interstitial.BlendedShowTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        PremiumHelper.initialize(RuntimeEnvironment.getApplication(), null);
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    @After
    public void tearDown() {
        UserMessagingPlatform.getConsentInformation(activity).consentGiven = true;
    }

    private View interact() {
        BlendedInterstitialManager.triggerInterstitial(activity, InteractionType.MAJOR_INTERACTION, BlendedInterstitialManager.getInstance());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.getWindow().getDecorView().findViewWithTag("interstitial_ad");
    }

    @Test
    public void interactionShowsAnInterstitialAndASecondWaitsForTheBackOff() {
        View ad = interact();
        assertNotNull(ad);
        ad.performClick();
        assertNull(interact());
    }

    @Test
    public void premiumUserGetsNoInterstitial() {
        PremiumHelper.getInstance().activePurchase = true;
        assertNull(interact());
    }

    @Test
    public void noConsentNoInterstitial() {
        UserMessagingPlatform.getConsentInformation(activity).consentGiven = false;
        assertNull(interact());
    }

    @Test
    public void timedRefreshOnResumeShowsOnceThenBacksOff() {
        activity.getSharedPreferences("firebasecounters", 0).edit().putLong("numberOfSessions", 2).apply();
        Runnable onResume = new a_2(10, activity, new N_2(18));
        onResume.run();
        // The first check only starts the period.
        assertEquals(1L, activity.getSharedPreferences("AdvertisingPreferencesBlended", 0).getLong("NumberOfAdsForInterstitialPeriod", 0));
        onResume.run();
        shadowOf(Looper.getMainLooper()).idle();
        View ad = activity.getWindow().getDecorView().findViewWithTag("interstitial_ad");
        assertNotNull(ad);
        assertTrue(activity.getSharedPreferences("f", 0).getLong("LAST_CAMPAIGN_TIME", 0) > 0);
        ad.performClick();
        onResume.run();
        onResume.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getWindow().getDecorView().findViewWithTag("interstitial_ad"));
    }

    @Test
    public void launchCampaignShowsOnceTheBackOffHasPassed() {
        activity.getSharedPreferences("l", 0).edit().putLong("LAST_CAMPAIGN_TIME", System.currentTimeMillis() - 120000).apply();
        new ShowCampaignTask(new CampaignManager(), activity, BlendedInterstitialManager.getInstance(), 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("interstitial_ad"));
    }

    @Test
    public void debugOverlayColoursTheInteraction() {
        activity.getSharedPreferences("ads_prefs", 0).edit().putBoolean("blended_ads_debug", true).apply();
        TextView overlay = new TextView(activity);
        overlay.setVisibility(View.GONE);
        BlendedInterstitialManager.getInstance().targetView = new WeakReference<>(overlay);
        interact();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(activity.getColor(R.color.debug_red), ((ColorDrawable) overlay.getBackground()).getColor());
        BlendedInterstitialManager.getInstance().targetView = null;
    }

    @Test
    public void blendedLaunchInterstitialNeedsConsent() {
        UserMessagingPlatform.getConsentInformation(activity).consentGiven = false;
        new BlendedShowTask(1, BlendedAdManager.getInstance(), activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getWindow().getDecorView().findViewWithTag("interstitial_ad"));
        UserMessagingPlatform.getConsentInformation(activity).consentGiven = true;
        new BlendedShowTask(1, BlendedAdManager.getInstance(), activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("interstitial_ad"));
    }
}
