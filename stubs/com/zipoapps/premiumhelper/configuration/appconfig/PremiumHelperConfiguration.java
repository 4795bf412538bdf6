// Stand-in for the premium-helper SDK's configuration: the activities the SDK starts after its splash and
// the test advertising ids.
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Activity;
import android.os.Bundle;

public final class PremiumHelperConfiguration {
    public final Class<? extends Activity> mainActivityClass;
    public final Class<? extends Activity> introActivityClass;
    public final Class<? extends Activity> warmSplashActivityClass;
    public final Bundle debugData;
    /** The SDK's debug mode (off unless a test sets it). */
    public boolean debugMode;

    public PremiumHelperConfiguration(Class<? extends Activity> mainActivityClass, Class<? extends Activity> introActivityClass,
                                      Class<? extends Activity> warmSplashActivityClass, Bundle debugData) {
        this.mainActivityClass = mainActivityClass;
        this.introActivityClass = introActivityClass;
        this.warmSplashActivityClass = warmSplashActivityClass;
        this.debugData = debugData;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
