/*
 * Produces a value on demand from a captured payload, and the integer kind fixed at construction
 * picks the computation run on each invocation. Branches build serializer descriptors, log and
 * send analytics events, read configuration or saved state, post fragment results, or load package
 * info. The payload is cast only when invoked, so a mismatched kind and payload fails then, not at
 * construction. Kinds above 14 return the payload unchanged.
 */
package app.dispatch

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import app.account.AccountDeleteFragment
import app.config.ConfigSource
import app.core.PremiumInstance
import app.descriptors.ContextDescriptor
import app.descriptors.Descriptor
import app.descriptors.DescriptorImpl
import app.descriptors.PolymorphicKinds
import app.descriptors.StructureKinds
import app.jobs.ValueFactory
import app.logging.AppLogger
import app.offers.OfferCacheSnapshot
import app.premium.Configuration
import app.reflect.ServiceArgument
import app.serializers.ClassChecks
import app.serializers.SingletonSerializer
import app.session.UuidGenerator
import app.store.RemoteConfigStore
import app.viewmodels.StateSnapshot
import app.viewmodels.StateSource
import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity
import com.zipoapps.premiumhelper.util.DescriptorFactory
import com.zipoapps.premiumhelper.util.PackageInfoHolder
import java.util.ArrayList
import java.util.UUID

/** Lazy value producers of several call sites; [kind] selects the body, [payload] is its captured value. */
class MultiTaskThunk(@JvmField val payload: Any?, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val m = payload as MapDownloadListener
            // Builds an open polymorphic descriptor with no type parameters, then wraps it in
            // ContextDescriptor together with the listener's base class.
            ContextDescriptor(DescriptorFactory.build("kotlinx.serialization.Polymorphic", PolymorphicKinds.OPEN, emptyArray<Descriptor>(), SwitchDispatcher(m, 1)), m.baseClass)
        }
        1 -> {
            val args = payload as ArrayList<*>
            (args[0] as ServiceArgument).type()
        }
        2 -> { val p = payload as DescriptorImpl; ClassChecks.computeHash(p, p.typeParameters) }
        // Builds an object-kind descriptor for Unit with no type parameters, using a
        // SwitchDispatcher around the singleton serializer.
        3 -> DescriptorFactory.build("kotlin.Unit", StructureKinds.OBJECT, emptyArray<Descriptor>(), SwitchDispatcher(payload as SingletonSerializer, 3))
        4 -> {
            val log = AppLogger.tree
            // The bundle is logged under this tag and then sent unchanged as the Ad_load_error
            // event.
            log.tag("AdsLoadingPerformance")
            val b = payload as Bundle
            log.debug(b.toString())
            val analytics = PremiumInstance.get().analytics
            analytics.sendEvent(analytics.createEvent("Ad_load_error", false, b))
            Unit
        }
        5 -> {
            val s = payload as OfferCacheSnapshot
            // Each duration comes from its start and end pair through calculateDuration. The flags
            // and the list of failed SKUs are turned into strings, so the bundle holds only the
            // values those helpers return.
            val b = bundleOf(
                Pair("offers_loading_time", s.calculateDuration(s.offersLoadingStart, s.offersLoadingEnd)),
                Pair("offers_cache_hit", s.booleanToString(s.offersCacheHit)),
                Pair("screen_name", s.screenName),
                Pair("update_offers_cache_time", s.calculateDuration(s.cacheUpdateStart, s.cacheUpdateEnd)),
                Pair("failed_skus", s.listToCsv(s.failedSkus)),
                Pair("cache_prepared", s.booleanToString(s.cachePrepared))
            )
            val log = AppLogger.tree
            log.tag("PurchasesTracker")
            log.info(b.toString())
            val analytics = PremiumInstance.get().analytics
            // The same bundle that was logged is sent as the Performance_offers event.
            analytics.sendEvent(analytics.createEvent("Performance_offers", false, b))
            Unit
        }
        6 -> {
            payload as UuidGenerator
            // The payload is only cast; each call returns a new random UUID string.
            UUID.randomUUID().toString()
        }
        7 -> {
            val f = (payload as RemoteConfigStore).source as ConfigSource
            (f.get(Configuration.PH_HAPPY_MOMENT_CAPPING_SECONDS) as Number).toInt().toLong()
        }
        8 -> kotlin.jvm.internal.z_2.e(payload as Array<*>)
        9 -> {
            val savedStateHandle = payload as SavedStateHandle
            // A missing or null rate_source falls back to unknown.
            savedStateHandle.get<String>("rate_source") ?: "unknown"
        }
        10 -> { val h = payload as StateSource; StateSnapshot(h.first, h.second) }
        11 -> {
            val fragment: Fragment = payload as AccountDeleteFragment
            val bundle = Bundle()
            bundle.putInt("RESULT", 13627834)
            // The same result bundle goes to both the activity's and the child fragment manager
            // under one request key.
            fragment.requireActivity().supportFragmentManager.setFragmentResult("REQUEST_ACCOUNT_DELETE", bundle)
            fragment.childFragmentManager.setFragmentResult("REQUEST_ACCOUNT_DELETE", bundle)
            val activity: FragmentActivity = fragment.requireActivity()
            val settingsActivity: Activity? = activity as? PHSettingsActivity
            // The activity result code is set only when the host is a PHSettingsActivity; any
            // other host gets only the fragment results.
            settingsActivity?.setResult(13627834)
            Unit
        }
        12 -> {
            val sdk = Build.VERSION.SDK_INT
            val c = payload as PackageInfoHolder
            // The flags argument passed to getPackageInfo differs by SDK level, switching at API
            // 33.
            if (sdk >= 33) c.context.packageManager.getPackageInfo(c.context.packageName, com.vungle.ads.internal.network.f.i()) else c.context.packageManager.getPackageInfo(c.context.packageName, 4100)
        }
        13 -> {
            (payload as ValueFactory).invoke()
            // five minutes in milliseconds
            5L * 60000L
        }
        // The captured function's number is truncated to Long and multiplied by 1000, so 2.5 gives
        // 2000.
        14 -> ((payload as () -> Any?)() as Number).toLong() * 1000L
        else -> payload
    }
}
