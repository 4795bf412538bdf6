package app.dispatch2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.security.ProviderInstaller
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.J9
import io.appmetrica.analytics.impl.We
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import calls.BlockingCalls
import calls.CallStyle
import calls.WaitingExecutor
import callbacks.RunAction
import callbacks.ValueMapper
import campaigns.CampaignService
import campaigns.CampaignsRequest
import campaigns.CampaignsResponse
import campaigns.CampaignsResponseBuilder
import campaigns.ClientAppInfo
import campaigns.ImpressionList
import checks.Arguments
import coroutines.SuspendBlock
import flows.EventStream
import functions.Callbacks
import functions.ReturnValue
import app.jobs.StationGraph
import lambdas.ViewEventCallback
import app.location.LocationProvider
import location.LocationSettings
import app.subscription.Logger
import marshalling.ProtoMarshaller
import marshalling.ProtoMarshalling
import operators.EmptySource
import operators.GuardedSource
import operators.MappedSource
import operators.PeekSource
import reactive.Source
import routing.LocateStatus
import rpc.CallSettings
import rpc.MethodKind
import rpc.RpcChannel
import rpc.RpcMethod
import rpc.TimeLimit
import screens.HostScreen
import app.ui.AdSdkInitializer
import services.IntentHandler
import services.PendingRequests
import signals.ClientSignals

class TaskDispatcher(val kind: Int, val target: Any?, val payload: Any?): ValueMapper,OnCompleteListener<Any?>, Continuation<Any?, Any?>, RunAction,ActivationBarrierCallback,OnApplyWindowInsetsListener {
    /**
     * This constructor always uses kind 11. It throws ClassCastException if the callback is not a
     * SuspendBlock.
     */
    constructor(target: EventStream, payload: ViewEventCallback) : this(11, target, payload as SuspendBlock)

    /**
     * This ignores kind. It always replaces the cached state with a source of the payload.
     */
    override fun run() {
        (target as MarkerFactory).cachedState = Source.of(payload as CounterState)
    }

    /**
     * The kind selects the work. 0 builds the campaign fetch chain and 2 performs the blocking
     * fetch. Every other kind increments the counter in the input.
     */
    override fun apply(input: Any?): Any{
        return when(kind) {
            0 -> {
                val eligibleCampaignsResponse = input as ImpressionList
                val adapter = target as ResultsAdapter
                val adapterSettings = adapter.dataCollection
                if (!adapterSettings.isEnabled()) {
                    com.bumptech.glide.c.I("Automatic data collection is disabled, not attempting campaign fetch from service.")
                    val builder: CampaignsResponseBuilder = CampaignsResponse.newBuilder()
                    // An expiration of 1 ms after the epoch is always earlier than the current
                    // time, so this response is already expired when returned.
                    builder.setExpirationMillis(1L)
                    Source.of(builder.build() as CampaignsResponse)
                } else {
                    val settings = payload as GuardedSource
                    val chainA = GuardedSource(
                        settings,
                        PermissionResultCallback(7),
                        0
                    )
                    val chainB = MappedSource(
                        chainA,
                        TaskDispatcher(2, adapter, eligibleCampaignsResponse),
                        1
                    )
                    // This is the same already-expired response as the disabled branch, used as
                    // the fallback value for the fetch chain.
                    val fallbackBuilder: CampaignsResponseBuilder = CampaignsResponse.newBuilder()
                    fallbackBuilder.setExpirationMillis(1L)
                    val chainC = GuardedSource(
                        chainB,
                        Source.of(fallbackBuilder.build() as CampaignsResponse),
                        2
                    )
                    val chainD = PeekSource(
                        chainC, PermissionResultCallback(8),
                        Callbacks.NO_OP
                    )
                    val chainE = PeekSource(
                        chainD,
                        NetworkRouteLoader(adapter,0),
                        Callbacks.NO_OP
                    )
                    val chainF = PeekSource(
                        chainE,
                        com.applovin.impl.sdk.ad.g_2(
                            adapter.primaryRecorder,
                            16
                        ),
                        Callbacks.NO_OP
                    )
                    val chainG = PeekSource(
                        chainF,
                        com.applovin.impl.sdk.ad.g_2(
                            adapter.secondaryRecorder,
                            17
                        ),
                        Callbacks.NO_OP
                    )
                    val chainH = PeekSource(
                        chainG,
                        Callbacks.NO_OP,
                        PermissionResultCallback(9)
                    )
                    val chainI =
                        ReturnValue(EmptySource.INSTANCE, 0)
                    MappedSource(chainH, chainI, 2)
                }
            }
            2 -> {
                val adapter = target as ResultsAdapter
                val eligibleCampaignsRequest = payload as ImpressionList
                val firebaseAppHost = input as DrawerFragmentHost
                val departures = adapter.fetcher
                com.bumptech.glide.c.I("Fetching campaigns from service.")
                val context = departures.securityHelper
                try {
                    // A provider install failure is only printed. The fetch goes on with whatever
                    // security provider is present.
                    ProviderInstaller.installIfNeeded(context.context)
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                } catch (e2: GooglePlayServicesRepairableException) {
                    e2.printStackTrace()
                }
                val selectShape = departures.clientProvider.get() as CampaignClient
                val eligibleCampaignsRequest2 = CampaignsRequest.newBuilder()
                val firebaseApp = departures.app
                firebaseApp.ensureAlive()
                eligibleCampaignsRequest2.setProjectNumber(firebaseApp.options.senderId)
                eligibleCampaignsRequest2.addAllImpressions(eligibleCampaignsRequest.getImpressions())
                val builder = ClientSignals.newBuilder()
                builder.setPlatformVersion(Build.VERSION.SDK_INT.toString())
                builder.setLanguageCode(Locale.getDefault().toString())
                builder.setTimeZone(TimeZone.getDefault().getID())
                val p = departures.context
                var versionName: String?
                try {
                    versionName = p.packageManager.getPackageInfo(p.packageName, 0).versionName
                } catch (e3: PackageManager.NameNotFoundException) {
                    Log.e("FIAM.Headless", "Error finding versionName : " + e3.message)
                    versionName = null
                }
                // A null or empty versionName, including after a lookup failure, leaves the app
                // version unset instead of sending an empty string.
                if (!TextUtils.isEmpty(versionName)) {
                    builder.setAppVersion(versionName)
                }
                eligibleCampaignsRequest2.setClientSignals(builder.build() as ClientSignals)
                val builder2 = ClientAppInfo.newBuilder()
                val firebaseApp_ = departures.app
                firebaseApp_.ensureAlive()
                builder2.setAppId(firebaseApp_.options.applicationId)
                builder2.setInstallationId(firebaseAppHost.installationId)
                builder2.setInstallationToken(firebaseAppHost.token.value)
                eligibleCampaignsRequest2.setClientAppInfo(builder2.build() as ClientAppInfo)
                val defaultRequest = eligibleCampaignsRequest2.build() as CampaignsRequest

                // Copy the stub's call settings with a 30 second deadline
                val stub = selectShape.stub
                val unit: TimeUnit? = TimeUnit.MILLISECONDS
                val baseSettings = stub.callSettings as CallSettings
                if (unit == null) {
                    val ticker = TimeLimit.systemTicker
                    throw NullPointerException("units")
                }
                // The deadline is 30,000 ms, held in nanoseconds: 30,000,000,000 ns.
                val timeLimit = TimeLimit(unit.toNanos(30000L))
                val log = CallSettings.toBuilder(baseSettings)
                log.deadline = timeLimit
                val gNIMClientConfig = CallSettings(log)

                val channel = stub.channel as RpcChannel
                Arguments.checkNotNull(channel, "channel")

                // Lazily create the shared method descriptor for the fetch call
                var methodDescriptor = CampaignService.fetchCampaignsMethod
                // This is a double-checked lazy init. The field is read again under the class lock
                // so two threads that both see null still store only one descriptor.
                if (methodDescriptor == null) {
                    synchronized(CampaignService::class.java) {
                        methodDescriptor = CampaignService.fetchCampaignsMethod
                        if (methodDescriptor == null) {
                            val kind = MethodKind.UNARY
                            val fullName = RpcMethod.fullName(
                                "google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                "FetchEligibleCampaigns"
                            )
                            val requestPrototype = CampaignsRequest.getDefaultInstance()
                            val registry = ProtoMarshalling.extensionRegistry
                            val requestMarshaller = ProtoMarshaller(requestPrototype)
                            val responsePrototype = CampaignsResponse.getDefaultInstance()
                            val responseMarshaller = ProtoMarshaller(responsePrototype)
                            methodDescriptor = RpcMethod(kind, fullName, requestMarshaller, responseMarshaller)
                            CampaignService.fetchCampaignsMethod = methodDescriptor
                        }
                    }
                }

                val timer = BlockingCalls.logger
                val executor = WaitingExecutor()
                // The blocking style and the waiting executor are both attached to the settings
                // used for this one call. The stub's own settings are copied, not changed.
                val callOptions = gNIMClientConfig.withOption(BlockingCalls.callStyleOption, CallStyle.BLOCKING)
                val blockingBuilder = CallSettings.toBuilder(callOptions)
                blockingBuilder.executor = executor
                val call = channel.createCall(methodDescriptor, CallSettings(blockingBuilder))
                var interrupted = false
                // Block until the response is done, running queued work on this thread
                val result: Any? = try {
                    val future = BlockingCalls.startUnaryCall(call, defaultRequest)
                    // Call callbacks run on this thread through the executor, so the thread must
                    // keep draining until the future completes. Interruption cancels the call but
                    // does not end the loop early.
                    while (!future.isDone) {
                        try {
                            executor.waitAndDrain()
                        } catch (e: InterruptedException) {
                            call.cancel("Thread interrupted", e)
                            interrupted = true
                        }
                    }
                    // The executor is shut down only after the future is done, so any queued
                    // completion work has already run on this thread.
                    executor.shutdown()
                    BlockingCalls.awaitResult(future)
                } catch (e: RuntimeException) {
                    // Any unchecked failure cancels the call before it propagates, so no RPC is
                    // left running after this method exits.
                    throw BlockingCalls.cancelAndThrow(call, e)
                } catch (e: Error) {
                    throw BlockingCalls.cancelAndThrow(call, e)
                } finally {
                    // The interrupt flag is cleared when InterruptedException is caught. It is set
                    // again here so callers still see it, even when a result or exception follows.
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                }
                // Validate eligibleCampaignsResponse TTL and extend TTL if necessary
                var result_ = result as CampaignsResponse
                // The TTL is kept only if it falls between one minute and three days from now.
                // Anything outside that range is reset to one day from now. For example, with now
                // = 1,000,000 ms, an expiration of 1,030,000 (30 s ahead) is replaced with
                // 87,400,000.
                if ((result_.getExpirationMillis()
                            < System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1)) ||
                    (result_.getExpirationMillis() >
                            System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3))
                ) {
                    val response = result_.toBuilder() as CampaignsResponseBuilder
                    val expirationEpochTimeMillis =
                        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
                    response.setExpirationMillis(expirationEpochTimeMillis)
                    result_ = response.build() as CampaignsResponse
                }
                result_
            }
            else -> {
                val counter = input as CounterValue
                val counterBuilder = CounterValue.newBuilder(counter)
                counterBuilder.clearValue()
                // The counter is one more than the input value. At Long.MAX_VALUE the addition
                // wraps to Long.MIN_VALUE.
                counterBuilder.setValue(counter.value + 1L)
                val nextCounter = counterBuilder.build() as CounterValue
                // Only the counter is replaced. Every other field of the target state is copied
                // unchanged.
                val stateBuilder = CounterState.newBuilder(target as CounterState)
                stateBuilder.setCounter(nextCounter)
                stateBuilder.build() as CounterState
            }
        }
    }

    override fun onWaitFinished() {
        We.a(target as We,payload as J9)
    }

    override fun then(task: Task<Any?>): Any? {
        val interopAppListenerRegistrar = target as PendingRequests
        val key = payload as String
        // The key is removed under the registrar's lock, so it cannot race with code that adds
        // entries while holding the same lock. The same task is returned unchanged, so its result
        // or failure reaches the next step.
        synchronized(interopAppListenerRegistrar) {
            (interopAppListenerRegistrar.requests as ArrayMap<String, Any?>).remove(key)
            return task
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // Kind 6 only forwards the intent. Every other kind treats the task as a location settings
        // check.
        if (kind == 6) {
            (target as IntentHandler).handle(payload as Intent)
            return
        }

        // [lines 345-362 stand in src/main/java/app/dispatch2/TaskDispatcher.kt]
                    val locationProvider = LocationProvider.holder.getInstance(activity) as LocationProvider
                    val hasPermission = LocationProvider.hasPermission(activity)
                    // [lines 365-368 stand in src/main/java/app/dispatch2/TaskDispatcher.kt]
                        locationProvider.requestLocation(activity, AdSdkInitializer(service, 5))
                    } else {
                        Logger.warn("d", "no location permission, or disabled")
                        LocationSettings.getStatus().value =
                            LocateStatus.Result.FAILED
                        // [lines 374-381 stand in src/main/java/app/dispatch2/TaskDispatcher.kt]
            LocationSettings.getStatus().value =
                LocateStatus.Result.FAILED
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onApplyWindowInsets(view: View,insets:WindowInsetsCompat): WindowInsetsCompat{
        val m = insets.getInsets(
            WindowInsetsCompat.Type.displayCutout()
                    or WindowInsetsCompat.Type.systemBars()
        )
        val t = (target as View).layoutParams as ViewGroup.MarginLayoutParams
        // The top margin is the combined cutout and system-bar top inset plus page_margin. For
        // example, a 24 px inset with a 16 px margin gives 40.
        t.topMargin = m.top + (payload as HostScreen).resources.getDimensionPixelSize(R.dimen.page_margin)
        (target as View).layoutParams = t
        // The insets are returned as consumed, so child views do not apply them again.
        return WindowInsetsCompat.CONSUMED
    }
}
