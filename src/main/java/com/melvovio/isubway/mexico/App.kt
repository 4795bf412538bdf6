/*
 * Runs the app's startup sequence: onCreate first calls runLegacyInit, then builds a PremiumHelper
 * configuration from activities declared in the manifest, sets up the subway library state, and
 * runs the maps, app info, analytics and push setup only in the main process.
 * AppConfig.initialized guards against a second setup, and it is set after the process check
 * whichever process this is. Last, a defaults XML resource is parsed into a map and handed to
 * Remote Config. The order matters: the staging switch comes before the server URL is read, and
 * each push setting is stored before it is read back.
 */
package com.melvovio.isubway.mexico

import app.push.AdIdConfig
import app.map.AppConfig
import app.push.PushNotifier
import config.ConfigManager
import app.interstitial.DispatchTask
import app.appinfo.AppInfo
import app.http.HttpClientHolder
import app.city.City
import app.audiopatch.LegacyFlags
import app.maps.RendererCallback
import app.util.ScreenUtils
import app.map2.Environment
import app.map2.ServerConfig
import com.google.firebase.perf.FirebasePerformance
import app.subscription.Logger

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.maps.MapsInitializer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melvovio.analytics.AnalyticsManager
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.zipoapps.premiumhelper.ui.splash.WarmSplashActivity

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Application class: configures PremiumHelper, the iSubway library, notifications,
 * analytics and the Firebase Remote Config defaults.
 */
class App : Application() {

    override fun onCreate() {
        // runLegacyInit calls super.onCreate, so it has to stay the first call in onCreate.
        runLegacyInit()

        val params = HashMap<String, String>()
        // Test advertising ids come from a string array resource
        val testAds = Bundle()
        // Each entry is read as a string, and any that reads as null is dropped by filterNotNull
        // below. For example, a three-item array with one null entry gives two test ids.
        val testIdsArray = resources.obtainTypedArray(2130903041)
        val testIds = ArrayList<String?>()
        val testIdsCount = testIdsArray.length()
        for (i in 0 until testIdsCount) {
            testIds.add(testIdsArray.getString(i))
        }
        // Recycling hands the TypedArray back to the framework, so it has to come after every read
        // from it.
        testIdsArray.recycle()
        testAds.putStringArray("test_advertising_ids", testIds.filterNotNull().toTypedArray())

        // Activities are resolved from the intent filters declared in the manifest
        val introActivities = packageManager.queryIntentActivities(
            Intent("com.premiumhelper.INTRO_ACTIVITY").setPackage(packageName),
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // The intro activity is optional: no match gives null, one match is loaded by class name,
        // and more than one match throws.
        val introActivityClass: Class<out Activity>?
        if (introActivities.size == 0) {
            introActivityClass = null
        } else {
            if (introActivities.size > 1) {
                throw IllegalStateException("PremiumHelper: Please configure only one activity class with filter action <com.premiumhelper.INTRO_ACTIVITY>")
            }
            // Because of type erasure, the cast only checks that the object is a Class, not that
            // the class extends Activity.
            @Suppress("UNCHECKED_CAST")
            introActivityClass = Class.forName(introActivities.first().activityInfo.name) as Class<out Activity>
        }
        val mainActivities = packageManager.queryIntentActivities(
            Intent("com.premiumhelper.MAIN_ACTIVITY").setPackage(packageName),
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // The main activity is required exactly once, so zero matches throw just as two matches
        // do.
        if (mainActivities.size != 1) {
            throw IllegalStateException("PremiumHelper: Please configure only one activity class with filter action <com.premiumhelper.MAIN_ACTIVITY>")
        }
        @Suppress("UNCHECKED_CAST")
        val mainActivityClass = Class.forName(mainActivities.first().activityInfo.name) as Class<out Activity>
        val warmSplashActivities = packageManager.queryIntentActivities(
            Intent("com.premiumhelper.WARM_SPLASH_ACTIVITY").setPackage(packageName),
            PackageManager.MATCH_DEFAULT_ONLY
        )
        val warmSplashActivityClass: Class<out Activity>
        // When no warm splash activity is declared, the library's own WarmSplashActivity is used.
        if (warmSplashActivities.size == 0) {
            warmSplashActivityClass = WarmSplashActivity::class.java
        } else {
            if (warmSplashActivities.size > 1) {
                throw IllegalStateException("PremiumHelper: Please configure only one activity class with filter action <com.premiumhelper.WARM_SPLASH_ACTIVITY>")
            }
            @Suppress("UNCHECKED_CAST")
            warmSplashActivityClass = Class.forName(warmSplashActivities.first().activityInfo.name) as Class<out Activity>
        }

        PremiumHelper.initialize(
            this,
            PremiumHelperConfiguration(mainActivityClass, introActivityClass, warmSplashActivityClass, testAds)
        )
        // This forces the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // iSubway library initialisation
        val cityMetroSystem = City.MEXICO
        // Throws if setup already ran. The flag is set further down in onCreate, so this check has
        // to come before any library state is written.
        if (AppConfig.initialized) {
            throw IllegalStateException("ISubwayIMLib has already been initialized. Cannot reinitialize.")
        }
        AppConfig.city = cityMetroSystem
        val rendererCallback = RendererCallback.instance
        val appContext = applicationContext
        HttpClientHolder.instance.deviceType = ScreenUtils.getDeviceType(appContext)
        // Crash collection follows the analytics opt-in as it reads at startup.
        FirebaseCrashlytics.getInstance()
            .setCrashlyticsCollectionEnabled(AnalyticsManager.getInstance().isAnalyticsOptedIn(applicationContext))

        // Find the name of the process we are running in
        val myPid = android.os.Process.myPid()
        // The process name stays empty if the system returns no list or no entry matches our pid.
        // An empty name never equals packageName, so in that case the main-process block is
        // skipped.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        var processName = ""
        if (activityManager != null && activityManager.runningAppProcesses != null) {
            for (info in activityManager.runningAppProcesses) {
                if (info.pid == myPid) {
                    processName = info.processName
                    Logger.debug("o", "process = " + info.processName)
                    break
                }
                Logger.debug("o", "process = " + info.processName)
            }
            Logger.debug("o", "current process = " + processName)
        } else {
            Logger.warn("o", "running processes is null")
        }
        Logger.debug("g", "process is " + processName)
        // Only the process named exactly like the package runs the block below. Any other process
        // gets just the PremiumHelper and library setup above.
        if (processName != packageName) {
            Logger.warn("g", "onCreate with process other than our main process, don't init everything")
        } else {
            try {
                // A true "sticky" flag switches ServerConfig to STG before getServerUrl is read
                // further down. Any exception is printed and ignored, which leaves the environment
                // unchanged.
                val statusPrefs = getSharedPreferences("stgstatus", Context.MODE_PRIVATE)
                if (statusPrefs.getBoolean("sticky", false)) {
                    ServerConfig.setEnvironment(Environment.STG)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            MapsInitializer.initialize(appContext, MapsInitializer.Renderer.LATEST, rendererCallback)
            Logger.debug("a", "startup")
            val appInfo = AppInfo.getInstance()
            // AppInfo holds the context through a weak reference.
            appInfo.contextRef = WeakReference(appContext)
            AppInfo.getInstance().label = appContext.getString(2131951861)
            AppInfo.getInstance().deviceType = ScreenUtils.getDeviceType(appContext)
            AppInfo.getInstance()
            Logger.debug("g", "startAnalytics")
            AnalyticsManager.getInstance().initFirebase(applicationContext)

            // Notifications
            val pushRegistrar = PushNotifier.getInstance()
            // The trace times everything from here to trace.stop at the end of the block.
            val trace = FirebasePerformance.startTrace("notificationInit")
            Logger.debug(PushNotifier.TAG, "init")
            PushNotifier.setUp(appContext)
            val intentUrl = appContext.getString(2131951787) + "://" + appContext.getString(2131951781)
            AdIdConfig.putValue(appContext, "intent", intentUrl)
            // The channel id is stored first because the channel creation below reads it back from
            // AdIdConfig.
            AdIdConfig.putValue(appContext, "channel", appContext.getString(2131952087))
            // The channel the pushes are posted to (PushNotifier.showNotification); Android 8+ drops them without it.
            NotificationManagerCompat.from(appContext).createNotificationChannel(
                NotificationChannelCompat.Builder(AdIdConfig.getValue(appContext, "channel"), NotificationManagerCompat.IMPORTANCE_DEFAULT)
                    .setName(appContext.getString(R.string.notification_channel_firebase_name)).build())
            AdIdConfig.putValue(appContext, "scheme", appContext.getString(2131951787))
            val deviceType = ScreenUtils.getDeviceType(appContext)
            PushNotifier.getInstance().deviceType = deviceType
            // The URL is read after the possible STG switch, so it reflects the chosen
            // environment.
            AdIdConfig.putValue(appContext, "url", ServerConfig.getServerUrl(appContext))
            // apply writes the preference asynchronously, so the value may reach disk after
            // onCreate moves on.
            val editor = appContext.getSharedPreferences("longbow", Context.MODE_PRIVATE).edit()
            editor.putInt("colour", 2131100522)
            editor.apply()
            trace.stop()
        }
        // The flag is set even in non-main processes, so any later pass through the guard above
        // throws.
        AppConfig.initialized = true

        // Remote Config defaults are read from an XML resource of <entry><key/><value/></entry> items
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteConfigContext: Context = this
        val defaults = HashMap<String, String>()
        try {
            val res = remoteConfigContext.resources
            if (res == null) {
                Log.e("FirebaseRemoteConfig",
                    "Could not find the resources of the current context while trying to set defaults from an XML.")
            } else {
                // The parser walks events in order. A start tag records its name, text is stored
                // as the key or the value depending on that tag, and the end of an entry commits
                // the pair.
                val xml = res.getXml(2132148235)
                var eventType = xml.eventType
                var currentTag: String? = null
                var key: String? = null
                var value: String? = null
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = xml.name
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Only the end of an entry commits a pair. For example, an entry with key
                        // "a" and value "1" yields defaults["a"] = "1", and a repeated key keeps
                        // the later value.
                        if (xml.name == "entry") {
                            // An entry missing either part is logged and dropped. Key and value
                            // are then reset so nothing carries over into the next entry.
                            if (key != null && value != null) {
                                defaults[key] = value
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                    "An entry in the defaults XML has an invalid key and/or value tag.")
                            }
                            key = null
                            value = null
                        }
                        // Clearing the tag at every end tag means whitespace text between elements
                        // is skipped rather than taken as a key or value.
                        currentTag = null
                    } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                        when (currentTag) {
                            "key" -> key = xml.text
                            "value" -> value = xml.text
                            else -> Log.w("FirebaseRemoteConfig",
                                "Encountered an unexpected tag while parsing the defaults XML.")
                        }
                    }
                    eventType = xml.next()
                }
            }
        } catch (ex: XmlPullParserException) {
            // On a parse or IO error, the pairs collected so far are still passed to
            // setDefaultsAsync.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", ex)
        } catch (ex: IOException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", ex)
        }
        // The defaults are applied through a task, so they may not be in place yet when onCreate
        // returns.
        remoteConfig.setDefaultsAsync(defaults)
    }

    /**
     * Calls the framework's onCreate and, on Android 8.0 and older, runs the one-time legacy setup.
     */
    fun runLegacyInit()
    {
        // The framework's Application.onCreate is called here instead of at the top of onCreate.
        super.onCreate()

        val sdkInt = Build.VERSION.SDK_INT
        // Nothing runs above Android 8.0 or once LegacyFlags.initialized is set. Below 8.0 the
        // flag is simply set. On 8.0 exactly, a DispatchTask is run on LegacyFlags.executor and
        // the flag is left unchanged here.
        if (sdkInt <= Build.VERSION_CODES.O && !LegacyFlags.initialized) {
            if (sdkInt != Build.VERSION_CODES.O) {
                LegacyFlags.initialized = true
            } else {
                val dispatchTask = DispatchTask(
                    this,
                    5
                )
                LegacyFlags.executor.execute(dispatchTask)
            }
        }

    }
}
