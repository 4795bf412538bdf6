// Stand-in for the premium-helper SDK's warm-start splash: goes straight on like the cold splash.
package com.zipoapps.premiumhelper.ui.splash;

public class WarmSplashActivity extends PHSplashActivity {
}
