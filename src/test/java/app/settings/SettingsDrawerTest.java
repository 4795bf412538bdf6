package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvovio.isubway.app.AppActivityHolder;
import com.melvovio.isubway.mexico.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AppHolder;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    @After
    public void endProcess() {
        StartApp.endProcess();
    }

    private View openSettings() throws Exception {
        new StartApp().launch();
        AppActivityHolder navigator = AppHolder.Instance.navigator;
        navigator.drawerLayout.openDrawer(navigator.rightDrawer, false);
        shadowOf(Looper.getMainLooper()).idle();
        return navigator.rightDrawer;
    }

    @Test
    public void theSettingsDrawerShowsTheVersionsAndItsConsentSwitchStopsCollection() throws Exception {
        View settings = openSettings();
        assertEquals("Version 1.0 (1)", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        assertEquals("Map version 4.1", ((TextView) settings.findViewById(R.id.mapVersion)).getText().toString());
        Switch consent = settings.findViewById(R.id.analyticsSwitch);
        consent.setChecked(true);
        consent.performClick();
        assertFalse(settings.getContext().getSharedPreferences("Analytics", 0).getBoolean("UserOptedIn", true));
        assertFalse(FirebaseAnalytics.getInstance(settings.getContext()).collectionEnabled);
    }
}
