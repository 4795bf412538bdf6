package tasks

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView

import androidx.work.Configuration
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId

import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.a1_2
import com.applovin.impl.g0_2
import com.applovin.impl.h2_2
import com.applovin.impl.l2_2
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.impl.y1_2
import com.applovin.impl.z1_2
import com.applovin.sdk.AppLovinAd
import com.google.android.ump.FormError
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.vungle.ads.internal.util.m_2
import com.yandex.mobile.ads.impl.e20

import io.appmetrica.analytics.impl.A0_2
import io.appmetrica.analytics.impl.G0_2
import io.appmetrica.analytics.plugins.PluginErrorDetails

import java.io.File

import kotlin.jvm.internal.w_2

import org.json.JSONException
import org.json.JSONObject

import scheduling.ScheduleCallback

import transport.TransportContext
import transport.TransportEvent

import app.core2.AppHelper
import images.ImageTarget
import app.jobs.StationGraph
import app.routing.MainViewModel
import app.subscription.Logger

// The class declaration, constructors and the app branch (kind 1, add a recent station) are back in
// src/main/java/tasks/DispatchTask.kt; the library branches of its when (kind) stay here:
            0 -> {
                val scheduler = second as TransportContext
                val backendName = scheduler.backendName
                val callback = third as ScheduleCallback
                val schedule = fourth as TransportEvent
                val adapter = first as DepartureListAdapter
                try {
                    // Failures are reported through callback.onSchedule rather than thrown out of
                    // run(). This includes a missing backend.
                    val backend = adapter.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        DepartureListAdapter.LOGGER.warning(message)
                        callback.onSchedule(IllegalArgumentException(message))
                    } else {
                        val persistedEvent = backend.decorate(schedule)
                        // Success is reported only after the critical section returns. An
                        // exception from it goes to the catch below instead.
                        adapter.guard.runCriticalSection(TouchListener(adapter, scheduler, persistedEvent, 0))
                        callback.onSchedule(null)
                    }
                } catch (e: Exception) {
                    DepartureListAdapter.LOGGER.warning("Error scheduling event ${e.message}")
                    callback.onSchedule(e)
                }
            }
            // Kinds 2 and up only forward the four fields to a static method, cast to its
            // parameter types.
            2 -> Schedulers.b(first as List<*>, second as WorkGenerationalId, third as Configuration, fourth as WorkDatabase)
            3 -> a1_2.b(first as a1_2, second as com.applovin.impl.adview.a_2, third as Activity, fourth as String)
            // Argument order differs from field order: third and fourth come before second.
            4 -> h2_2.e(first as h2_2, third as Activity, fourth as AppLovinFullscreenAdViewObserver, second as ViewGroup)
            5 -> com.applovin.impl.i_2.a(first as com.applovin.impl.i_2, second as com.applovin.impl.i_2.b_2, third as String, fourth as String)
            6 -> l2_2.r(first as AppLovinAdViewEventListener, second as AppLovinAd, third as AppLovinAdView, fourth as AppLovinAdViewDisplayErrorCode)
            7 -> MaxFullscreenAdImpl.g(first as MaxFullscreenAdImpl, second as Activity, third as Context, fourth as com.applovin.impl.h_2)
            8 -> MaxFullscreenAdImpl.d(first as MaxFullscreenAdImpl, second as String, third as String, fourth as Activity)
            // Fields are passed in the order third, fourth, first, second.
            9 -> com.applovin.impl.privacy.cmp.a_2.g(
                third as g0_2,
                fourth as com.applovin.impl.privacy.cmp.a_2.a_3,
                first as com.applovin.impl.privacy.cmp.a_2,
                second as FormError
            )
            10 -> EventServiceImpl.b(first as EventServiceImpl, second as String, third as Map<*, *>, fourth as Map<*, *>)
            11 -> com.applovin.impl.sdk.c.b(first as com.applovin.impl.sdk.c, second as File, third as com.applovin.impl.sdk.c.c_2, fourth as com.applovin.impl.sdk.c.a_2)
            12 -> ImageViewUtils.e(first as String, second as com.applovin.impl.sdk.k_2, third as ImageView, fourth as Uri)
            13 -> z1_2.a(first as z1_2, second as String, third as y1_2, fourth as JSONObject)
            14 -> UserMetadata.c(first as UserMetadata, second as String, third as Map<*, *>, fourth as List<*>)
            15 -> com.vungle.ads.internal.load.c.c.a(
                first as File,
                second as com.vungle.ads.internal.load.c.c,
                third as com.vungle.ads.internal.downloader.i_2,
                fourth as com.vungle.ads.internal.load.c
            )
            16 -> com.vungle.ads.internal.load.f.a(
                first as com.vungle.ads.internal.load.e,
                second as m_2,
                third as com.vungle.ads.internal.downloader.j_2,
                fourth as com.vungle.ads.internal.executor.e
            )
            17 -> e20.d(first as w_2, second as e20, third as String, fourth as ImageView)
            18 -> e20.f(first as w_2, second as e20, third as String, fourth as ImageTarget)
            19 -> A0_2.a(first as A0_2, second as String, third as String, fourth as String)
            else -> G0_2.a(first as G0_2, second as String, third as String, fourth as PluginErrorDetails)
        }
    }
}
