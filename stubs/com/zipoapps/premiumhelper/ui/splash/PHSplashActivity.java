// Stand-in for the premium-helper SDK's splash activity: shows the splash layout, reports "ready" once
// the SDK is set up (q()), and then starts the intro activity while the intro is not complete, else the
// main activity, and finishes (s()).
package com.zipoapps.premiumhelper.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.melvovio.isubway.mexico.R;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public class PHSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ph_splash);
        new Handler(Looper.getMainLooper()).post(this::q);
    }

    /** Called when the SDK is ready; the base continues at once. */
    public void q() {
        s();
    }

    /** Starts the next activity and closes the splash. */
    public void s() {
        PremiumHelper helper = PremiumHelper.getInstance();
        PremiumHelperConfiguration configuration = helper.configuration;
        boolean showIntro = configuration.introActivityClass != null && !helper.isIntroComplete();
        startActivity(new Intent(this, showIntro ? configuration.introActivityClass : configuration.mainActivityClass));
        finish();
    }

    /** The SDK's hook for the system splash screen of API 33+; the stand-in has no system splash to keep. */
    private void r() {
    }
}
