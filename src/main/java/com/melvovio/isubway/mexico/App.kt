package com.melvovio.isubway.mexico

import B2.ContextTask
import C1.AdIdConfig
import E0.StartupTask
import J2.d
import K2.f
import N1.i_2
import N6.e
import O3.AppConfig
import T3.PushNotifier
import config.ConfigManager
import U6.s_2
import g7.MapHelper
import app.interstitial.DispatchTask
import app.interstitial.StartupManager
import l3.LegacyPayload
import m2.l_2
import o3.AppInfo
import p3.HttpClientHolder
import q3.CitySystem
import q3.LegacyFlags
import q3.RendererCallback
import app.util.ScreenUtils
import app.map2.Environment
import app.map2.ServerConfig
import w2.Performance
import app.subscription.Logger2
import z6.n_2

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

import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvovio.analytics.AnalyticsManager
import com.zipoapps.premiumhelper.a_2
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.zipoapps.premiumhelper.performance.StartupPerformanceTracker.StartupData
import com.zipoapps.premiumhelper.ui.splash.WarmSplashActivity

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Application class: configures PremiumHelper, the iSubway library, notifications,
 * analytics and the Firebase Remote Config defaults.
 */
class App : Application() {

    override fun onCreate() {
        runLegacyInit()

        val params = HashMap<String, String>()
        MapHelper.put(params, n_2.m0.a, getString(2131952332))
        MapHelper.put(params, n_2.n0.a, getString(2131952337))
        MapHelper.put(params, n_2.I.a, getString(2131951902))
        MapHelper.put(params, n_2.L.a, getString(2131952128))
        MapHelper.put(params, n_2.M.a, getString(2131952129))
        MapHelper.put(params, n_2.P.a, getString(2131952200))

        params[n_2.b.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427330 )
        params[n_2.c.a] = getString(2131951661)
        params[n_2.d.a] = getString(2131951662)
        params[n_2.e.a] = getString(2131951663)
        params[n_2.f_3.a] = getString(2131951664)
        params[n_2.g.a] = getString(2131951665)
        params[n_2.i.a] = getString(2131951667)
        params[n_2.h.a] = getString(2131951666)
        params[n_2.j.a] = getString(2131951668)
        params[n_2.k.a] = getString(2131951669)
        params[n_2.f0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034136 )
        params[n_2.h0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034137 )
        params[n_2.H.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034126 )
        params[n_2.j0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034139 )
        params[n_2.r0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034142 )
        params[n_2.Q.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034131 )
        params[n_2.G.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034127 )
        params[n_2.p0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034143 )
        params[n_2.s0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034144 )
        params[n_2.k0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034140 )
        params[n_2.o0.a] = getString(2131952344)
        params[n_2.S.a] = getString(2131952211)
        params[n_2.a.a] = getString(2131951671)
        params[n_2.y.a] = getString(2131951857)
        params[n_2.n.a] = getString(2131951679)
        params[n_2.N.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427422 )
        params[n_2.d0.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427435 )
        params[n_2.c0.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427434 )
        params[n_2.R.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427426 )
        params[n_2.b0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034133 )
        params[n_2.t.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034118 )
        params[n_2.q.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034115 )
        params[n_2.o.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034114 )
        params[n_2.l0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034141 )

        params[n_2.z.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427344 )
        params[n_2.A.a] = getString(2131951858)
        params[n_2.B.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427345 )
        params[n_2.E.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427348 )
        params[n_2.F.a] = getString(2131951868)
        params[n_2.C.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427347 )
        params[n_2.q0.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427438 )

        params[n_2.w.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034121 )
        params[n_2.u.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034119 )
        params[n_2.v.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034120 )

        params[n_2.K.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427421 )
        params[n_2.X.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427430 )
        params[n_2.Y.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427431 )
        params[n_2.W.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427429 )

        params[n_2.e0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034134 )

        params[n_2.J.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427385 )
        MapHelper.put(params, n_2.V.a, getString(2131952223))
        MapHelper.put(params, n_2.T.a, com.zipoapps.premiumhelper.util.l_2.q( this, 2131427428 ))
        val offerKey = n_2.O
        params[offerKey.a] = getString(2131952195)

        params[n_2.a0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034132 )

        params[n_2.U.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427427 )
        params[n_2.l.a] = getString(2131951676)
        params[n_2.Z.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427432 )
        params[n_2.m.a] = getString(2131951677)

        params[n_2.p.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427336 )
        params[n_2.D.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427423 )

        params[offerKey.a] = getString(2131952195)


        params[n_2.g0.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034135 )
        params[n_2.t0.a] = com.zipoapps.premiumhelper.util.l_2.q( this, 2131427439 )

        params[n_2.x.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034122 )
        params[n_2.r.a] = com.zipoapps.premiumhelper.util.l_2.o( this, 2131034116 )
        params[n_2.s.a] = getString(2131951731)
        params[n_2.i0.a] = getString(2131034138)

        val startLikeProLayouts = IntArray(0)
        val relaunchPremiumLayouts = IntArray(0)
        val relaunchOneTimeLayouts = IntArray(0)
        val rateDialogStyle = s_2(2131100539, 2131100541, 2131100542, 2131100538, 2131100543, 2131100540)

        // Test advertising ids come from a string array resource
        val testAds = Bundle()
        val testIdsArray = resources.obtainTypedArray(2130903041)
        val testIds = ArrayList<String?>()
        val testIdsCount = testIdsArray.length()
        for (i in 0 until testIdsCount) {
            testIds.add(testIdsArray.getString(i))
        }
        // The TypedArray must be recycled after reading. Null entries are dropped when the list is
        // converted to an array.
        testIdsArray.recycle()
        testAds.putStringArray("test_advertising_ids", testIds.filterNotNull().toTypedArray())

        // Activities are resolved from the intent filters declared in the manifest
        val introActivities = packageManager.queryIntentActivities(
            Intent("com.premiumhelper.INTRO_ACTIVITY").setPackage(packageName),
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // The intro activity is optional: zero matches gives null, and more than one throws.
        val introActivityClass: Class<out Activity>?
        if (introActivities.size == 0) {
            introActivityClass = null
        } else {
            if (introActivities.size > 1) {
                throw IllegalStateException("PremiumHelper: Please configure only one activity class with filter action <com.premiumhelper.INTRO_ACTIVITY>")
            }
            @Suppress("UNCHECKED_CAST")
            introActivityClass = Class.forName(introActivities.first().activityInfo.name) as Class<out Activity>
        }
        val mainActivities = packageManager.queryIntentActivities(
            Intent("com.premiumhelper.MAIN_ACTIVITY").setPackage(packageName),
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // The main activity is mandatory: zero matches or more than one both throw.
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
        // With no matching activity the library's WarmSplashActivity is used. More than one match
        // throws.
        if (warmSplashActivities.size == 0) {
            warmSplashActivityClass = WarmSplashActivity::class.java
        } else {
            if (warmSplashActivities.size > 1) {
                throw IllegalStateException("PremiumHelper: Please configure only one activity class with filter action <com.premiumhelper.WARM_SPLASH_ACTIVITY>")
            }
            @Suppress("UNCHECKED_CAST")
            warmSplashActivityClass = Class.forName(warmSplashActivities.first().activityInfo.name) as Class<out Activity>
        }

        // Configuration validation
        val mainOfferSku = params[n_2.I.a]
        if (mainOfferSku == null || mainOfferSku.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure default name for main offer SKU.")
        }
        val oneTimeKey = n_2.L
        val strikethroughKey = n_2.M
        val oneTimeSku = params[oneTimeKey.a]
        val strikethroughSku = params[strikethroughKey.a]
        // Both SKUs may be absent (null) but not present and empty.
        if ((oneTimeSku != null && oneTimeSku.isEmpty()) || (strikethroughSku != null && strikethroughSku.isEmpty())) {
            throw IllegalArgumentException("PremiumHelper: ONE_TIME and ONETIME_OFFER_STRIKETHROUGH cannot be empty")
        }
        // A one-time SKU requires a non-empty strikethrough SKU. The reverse is not checked, so a
        // strikethrough SKU alone is accepted.
        if (oneTimeSku != null && oneTimeSku.isNotEmpty()) {
            val strikethrough = params[strikethroughKey.a]
            if (strikethrough == null || strikethrough.isEmpty()) {
                throw IllegalArgumentException("PremiumHelper: You must configure both ONE_TIME and ONETIME_OFFER_STRIKETHROUGH sku to show one-time relaunch view.")
            }
        }
        // At least one of the two ad unit values must be non-empty. Only if both are null or empty
        // is startup aborted.
        val bannerAd = params[n_2.c.a]
        if (bannerAd == null || bannerAd.isEmpty()) {
            val interstitialAd = params[n_2.d.a]
            if (interstitialAd == null || interstitialAd.isEmpty()) {
                throw IllegalArgumentException("Please provide ads configuration.")
            }
        }
        val termsUrl = params[n_2.o0.a]
        if (termsUrl == null || termsUrl.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure Terms and Conditions url")
        }
        val privacyUrl = params[n_2.S.a]
        if (privacyUrl == null || privacyUrl.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure Privacy url")
        }
        // The MREC id is only required when the ad provider value is exactly "APPLOVIN"
        // (case-sensitive).
        if (params[n_2.a.a] == "APPLOVIN") {
            val mrecId = params[n_2.i.a]
            if (mrecId == null || mrecId.isEmpty()) {
                throw IllegalArgumentException("PremiumHelper: AppLovin MREC unit ID is not defined")
            }
        }

        // The configuration is built only after every check above has passed, so it never sees a
        // missing main SKU, terms or privacy url.
        val configuration = PremiumHelperConfiguration(
            mainActivityClass, introActivityClass,
            warmSplashActivityClass, null,
            startLikeProLayouts, relaunchPremiumLayouts, relaunchOneTimeLayouts,
            false, false,
            rateDialogStyle, testAds, params,
            null
        )

        // PremiumHelper is created once, guarded by its companion
        val helperCompanion = a_2.J_2
        // Double-checked locking. The unlocked check skips the monitor once the instance exists.
        // The second check inside the lock makes sure two racing threads create only one instance.
        // a_2.L is only ever assigned under the lock.
        if (a_2.L == null) {
            synchronized(helperCompanion) {
                if (a_2.L == null) {
                    // The tracker is created lazily and stored back in e.f, so later reads see the
                    // same object.
                    var tracker = e.f
                    if (tracker == null) {
                        tracker = e()
                        e.f = tracker
                    }
                    // The start timestamp is taken before the constructor runs, so the measured
                    // interval includes construction. If no StartupData is present, no timestamp
                    // is set.
                    val startupData = tracker.d as StartupData?
                    startupData?.setPhStartTimestamp(System.currentTimeMillis())
                    val helper = a_2(this, configuration)
                    a_2.L = helper
                    a_2.d(helper)
                }
            }
        }
        l_2.d().e_3
        // Night mode is forced off for the whole app, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // iSubway library initialisation
        val cityMetroSystem = CitySystem.MEXICO
        // The guard holds for the lifetime of the process. The flag is set further down whether or
        // not the main-process branch ran, so a second onCreate in any process throws here.
        if (AppConfig.initialized) {
            throw IllegalStateException("ISubwayIMLib has already been initialized. Cannot reinitialize.")
        }
        AppConfig.cityMetroSystem = cityMetroSystem
        val rendererCallback = RendererCallback.instance
        val payload = LegacyPayload()
        l_2.d().G.c_3 = payload
        val appContext = applicationContext
        HttpClientHolder.instance.deviceType = ScreenUtils.getDeviceType(appContext)
        // Crash collection follows the analytics opt-in read at startup.
        FirebaseCrashlytics.getInstance()
            .setCrashlyticsCollectionEnabled(AnalyticsManager.getInstance().isAnalyticsOptedIn(applicationContext))

        // Find the name of the process we are running in
        val myPid = android.os.Process.myPid()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        var processName = ""
        // If the ActivityManager or its process list is null, or no entry matches myPid,
        // processName stays empty. The main-process setup below is then skipped.
        if (activityManager != null && activityManager.runningAppProcesses != null) {
            for (info in activityManager.runningAppProcesses) {
                if (info.pid == myPid) {
                    processName = info.processName
                    Logger2.debug("o", "process = " + info.processName)
                    break
                }
                Logger2.debug("o", "process = " + info.processName)
            }
            Logger2.debug("o", "current process = " + processName)
        } else {
            Logger2.warn("o", "running processes is null")
        }
        Logger2.debug("g", "process is " + processName)
        // Only the process named after the package runs maps, analytics, notifications and startup
        // tasks. Any other process of the app stops here and only gets the library flags and
        // Remote Config defaults.
        if (processName != packageName) {
            Logger2.warn("g", "onCreate with process other than our main process, don't init everything")
        } else {
            try {
                val statusPrefs = getSharedPreferences("stgstatus", 0)
                // This must run before anything reads the server URL, because
                // ServerConfig.getServerUrl is called later in this branch. A failure reading the
                // preference is only printed, and the default environment stays.
                if (statusPrefs.getBoolean("sticky", false)) {
                    ServerConfig.setEnvironment(Environment.STG)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            MapsInitializer.initialize(appContext, MapsInitializer.Renderer.LATEST, rendererCallback)
            StartupManager.getInstance()
            Logger2.debug("a", "startup")
            val appInfo = AppInfo.getInstance()
            appInfo.contextRef = WeakReference(appContext)
            AppInfo.getInstance().label = appContext.getString(2131951861)
            AppInfo.getInstance().deviceType = ScreenUtils.getDeviceType(appContext)
            AppInfo.getInstance()
            ConfigManager.getInstance().whenReady(StartupTask(19))
            Logger2.debug("g", "startAnalytics")
            AnalyticsManager.getInstance().initFirebase(applicationContext)

            // Notifications
            val pushRegistrar = PushNotifier.getInstance()
            val trace = Performance.startTrace("notificationInit")
            Logger2.debug(PushNotifier.TAG, "init")
            PushNotifier.setUp(appContext)
            val intentUrl = appContext.getString(2131951787) + "://" + appContext.getString(2131951781)
            AdIdConfig.putValue(appContext, "intent", intentUrl)
            AdIdConfig.putValue(appContext, "channel", appContext.getString(2131952087))
            AdIdConfig.putValue(appContext, "scheme", appContext.getString(2131951787))
            val deviceType = ScreenUtils.getDeviceType(appContext)
            PushNotifier.getInstance().deviceType = deviceType
            AdIdConfig.putValue(appContext, "url", ServerConfig.getServerUrl(appContext))
            // apply() writes to disk asynchronously, but the value is visible to readers of the
            // same preferences at once.
            val editor = appContext.getSharedPreferences("longbow", 0).edit()
            editor.putInt("colour", 2131100522)
            editor.apply()
            ConfigManager.getInstance().whenReady(ContextTask(2, pushRegistrar, appContext))
            trace.stop()
            ConfigManager.getInstance().whenReady(StartupTask(1))
        }
        // This is set after both branches, so secondary processes are also marked initialized.
        AppConfig.initialized = true

        // Remote Config defaults are read from an XML resource of <entry><key/><value/></entry> items
        val remoteConfig = d.e()
        val remoteConfigContext = remoteConfig.a
        val defaults = HashMap<String, String>()
        try {
            val res = remoteConfigContext.resources
            // Without resources the defaults map stays empty, and the empty map is still applied
            // below.
            if (res == null) {
                Log.e("FirebaseRemoteConfig",
                    "Could not find the resources of the current context while trying to set defaults from an XML.")
            } else {
                val xml = res.getXml(2132148235)
                // Entries are collected as <entry><key>…</key><value>…</value></entry>. For
                // example, key "a" with value "1" yields defaults["a"] = "1". A repeated key keeps
                // the last value.
                var eventType = xml.eventType
                var currentTag: String? = null
                var key: String? = null
                var value: String? = null
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = xml.name
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Key and value are reset at every closing entry, so a tag missing from
                        // one entry never borrows text from the previous one.
                        if (xml.name == "entry") {
                            // An entry lacking either a key or a value is logged and dropped. The
                            // other entries are still kept.
                            if (key != null && value != null) {
                                defaults[key] = value
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                    "An entry in the defaults XML has an invalid key and/or value tag.")
                            }
                            key = null
                            value = null
                        }
                        // Clearing the tag on every end tag ignores whitespace text between
                        // elements.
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
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", ex)
        } catch (ex: IOException) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", ex)
        }
        val defaultsContainer = try {
            val containerBuilder = f.c()
            containerBuilder.a = JSONObject(defaults as Map<*, *>)
            containerBuilder.a()
        } catch (ex: JSONException) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", ex)
            Tasks.forResult<Void>(null)
            return
        }
        // The defaults are applied through a task chain, so they may not be in place yet when
        // onCreate returns.
        remoteConfig.f.d(defaultsContainer).onSuccessTask(i_2.INSTANCE, F0.g_2(9))
    }

    /**
     * Calls the framework's onCreate and, on Android 8.0 and older, runs the one-time legacy setup.
     */
    fun runLegacyInit()
    {
        // The framework's onCreate runs before any other setup, because onCreate calls this method
        // first.
        super.onCreate()

        val sdkInt = Build.VERSION.SDK_INT
        // Only Android 8.0 (API 26) and older are affected, and only while LegacyFlags is not yet
        // initialized. Below 8.0 the flag is just set. On 8.0 itself the work is handed to
        // LegacyFlags.executor instead, and the flag is not set here.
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
