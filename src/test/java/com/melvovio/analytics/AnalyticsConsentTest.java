/*
 * Checks AnalyticsManager's consent handling against the shared preferences and Firebase's
 * collection flag. Opting out and back in writes the choice and switches collection. A paused
 * manager keeps collection off even after an opt-in, until it is resumed and Firebase is set up
 * again.
 */
package com.melvovio.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsConsentTest {
    @Test
    public void optingOutStoresTheChoiceAndStopsCollection() {
        Context context = RuntimeEnvironment.getApplication();
        AnalyticsManager manager = AnalyticsManager.getInstance();
        manager.optUserOut(context);
        // The default is true, so false means the opt-out was written; at 529 the default is false
        // for the same reason.
        assertFalse(context.getSharedPreferences("Analytics", 0).getBoolean("UserOptedIn", true));
        assertFalse(FirebaseAnalytics.getInstance(context).collectionEnabled);
        // After opting out, the manager itself must also refuse to send.
        assertFalse(manager.canSendAnalytics());
        manager.optUserIn(context);
        assertTrue(context.getSharedPreferences("Analytics", 0).getBoolean("UserOptedIn", false));
        assertTrue(FirebaseAnalytics.getInstance(context).collectionEnabled);
    }

    @Test
    public void aPausedManagerStartsWithCollectionOffEvenWhenOptedIn() {
        Context context = RuntimeEnvironment.getApplication();
        // The manager is a singleton, so this test sets its own opt-in state rather than relying
        // on the other test.
        AnalyticsManager manager = AnalyticsManager.getInstance();
        manager.pauseAnalytics();
        manager.optUserIn(context);
        assertFalse(FirebaseAnalytics.getInstance(context).collectionEnabled);
        manager.resumeAnalytics();
        // Resuming alone is not checked; collection must be on once initFirebase runs after the
        // resume.
        manager.initFirebase(null);
        assertTrue(FirebaseAnalytics.getInstance(context).collectionEnabled);
    }
}
