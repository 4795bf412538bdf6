package app.core

import android.animation.TimeInterpolator
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.collection.ArrayMap
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionSet
import androidx.transition.Visibility

import animation.InterpolatorUtils

import applog.AppLog

import billing.BillingEventTransport

import cct.CctDestination

import com.android.billingclient.api.m_2
import com.google.android.gms.internal.play_billing.zzay
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.internal.play_billing.zzga
import com.google.android.gms.internal.play_billing.zzge
import com.google.android.gms.internal.play_billing.zzgt
import com.google.android.gms.internal.play_billing.zzgu
import com.google.android.gms.internal.play_billing.zzhd
import com.google.android.gms.internal.play_billing.zzhe
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.yandex.mobile.ads.impl.e20
import com.zipoapps.premiumhelper.util.g_2

import common.EventSink
import common.TransitionTargetResolver

import components.ComponentSource

import continuations.TaskContinuation

import coroutines.CoroutineBuilders
import coroutines.SuspendedContinuation

import div.AnimationInterpolator
import div.AppearanceSet
import div.AppearanceTransition
import div.BoundsChange
import div.ChangeSet
import div.ChangeTransition
import div.DivAnimator
import div.DivData
import div.FadeAppearance
import div.ItemVisibility
import div.ScaleAppearance
import div.SlideAppearance
import div.SlideEdge

import divlist.ItemsAdapter
import divlist.VisibleItemsAdapter

import divstate.DivDataState
import divstate.DivView

import encoding.Encoding

import errors.ErrorReporting

import events.EventLogger

import expressions.ExpressionResolver

import factories.DefaultComponentFactory

import focus.FocusTarget
import focus.InputView

import host.HomeActivityHost

import http.ApiCall
import http.ApiResponse
import http.CallAdapter
import http.ExecutorCall
import http.HttpUtils
import http.MapDownloadListener
import http.RemoteCall

import images.ImageCallback
import images.ImageLoader
import images.LoadReference

import items.DivItem

import java.io.IOException
import java.lang.reflect.Type
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

import app.jobs.DispatchRunnable

import logger.AppLogger

import app.subscription.Logger

import app.map.MapStateListener

import app.push.PushNotifier
import app.push.TokenCallback

import observers.StateObserver

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import padding.RelativePadding

import pool.ObjectPool

import app.registry.ComponentFactory

import app.routing.RoutingViewModel

import scheduling.IoDispatcher

import sheet.InsetsConfig
import sheet.PooledHolder

import svg.SvgImageLoader

import tags.DivTag

import transitions.FadeVisibility
import transitions.ScaleVisibility
import transitions.SlideVisibility
import transitions.TransitionSetUtils

import transport.TransportRuntime

import trees.DivTree

import units.DimensionUtils

import viewutils.ViewLayoutUtils

import walk.DivTreeIterator

import widgets.DivHolderView

/**
 * The two untyped slots change meaning with the constructor or variant used. Each method casts
 * them to the type it expects, so calling a method that belongs to a different role throws
 * ClassCastException.
 */
class SharedState : ComponentSource, MapStateListener, TokenCallback, ListUpdateCallback, CallAdapter, MapDownloadListener, Callback, ImageLoader, OnApplyWindowInsetsListener, m_2, ObjectConstructor<Any>, OnCompleteListener<String> {
// [lines 169-182 stand in src/main/java/app/core/SharedState.kt]
    }

    /**
     * flag is ignored. first always goes to primary.
     */
    constructor(flag: Boolean, first: Any?, second: Any?) {
        primary = first
        secondary = second
    }

    constructor(context: Context, zzgu: zzgu) {
        val eventTransport = BillingEventTransport()
        // If transport setup fails, the transport is only marked disabled. Construction still
        // succeeds and later sends go through a disabled transport.
        try {
            TransportRuntime.initialize(context)
            // The payload of each event is whatever its zzc() returns.
            eventTransport.transport = TransportRuntime.getInstance().newFactory(CctDestination.INSTANCE).getTransport("PLAY_BILLING_LIBRARY", Encoding("proto")) { given ->
                (given as zzay).zzc()
            }
        } catch (e1: Throwable) {
            eventTransport.disabled = true
        }
        this.secondary = eventTransport
        this.primary = zzgu
    }

    /**
     * variant picks the role of this instance. Any value not listed gets the AtomicReference and
     * ArrayMap pair.
     */
    constructor(variant: Int) {
        when (variant) {
            1 -> {
                primary = ArrayList<String>()
                secondary = HashMap<String, MutableList<RegistryEntry>>()
            }
            2 -> {
                primary = EventLogger(10)
                secondary = ComponentFactory.DEFAULT_FACTORY
            }
            3 -> {
                primary = Collections.synchronizedMap(LinkedHashMap<Any?, Any?>())
                secondary = Collections.synchronizedMap(LinkedHashMap<Any?, Any?>())
            }
            9 -> {
                primary = DivDataState(null, DivTag.DEFAULT)
                secondary = ArrayList<StateObserver>()
            }
            17 -> {
                primary = LinkedHashMap<Any?, Any?>()
                secondary = ArrayList<Any?>()
            }
            28 -> {
                val pool = ObjectPool(0)
                primary = pool
                // The holder gets the same pool that is stored in primary, so both slots share one
                // pool.
                secondary = PooledHolder(pool, 29)
            }
            else -> {
                primary = AtomicReference<Any?>()
                secondary = ArrayMap<Any?, Any?>()
            }
        }
    }

    constructor()

    /**
     * The listener runs on the ExecutorCall's callback executor, not on the calling thread. Code
     * 10 marks a response here and 11 marks a failure.
     */
    override fun onResponse(c: ApiCall, response: ApiResponse) {
        (this.secondary as ExecutorCall).callbackExecutor.execute(DispatchRunnable(this, this.primary as MapDownloadListener, response, 10))
    }

    override fun onFailure(c: ApiCall, e: Throwable) {
        (this.secondary as ExecutorCall).callbackExecutor.execute(DispatchRunnable(this, this.primary as MapDownloadListener, e, 11))
    }

    fun createTransitionSet(fromView: DivTree?, toView: DivTree?, fromResolver: ExpressionResolver, toResolver: ExpressionResolver): TransitionSet {
        val setTransition = TransitionSet()
        // Ordering 0 is ORDERING_TOGETHER, so the out, change and in groups all start at once
        // rather than one after another.
        setTransition.setOrdering(0)

        val targetResolver = this.secondary as TransitionTargetResolver

        // Out transitions come from the old tree. Change transitions come from the old tree only
        // when both trees exist. In transitions come from the new tree. Items without an id, or
        // without that kind of transition, are skipped because targets are resolved by id.
        if (fromView != null) {
            val transitions = ArrayList<Transition>()
            val iterator = DivTreeIterator(fromView)
            while (iterator.hasNext()) {
                val item = iterator.next() as DivItem
                val id = item.div.value().id
                val transitionOut = item.div.value().transitionOut()
                if (id != null && transitionOut != null) {
                    val transition = createAppearanceTransition(transitionOut, Visibility.MODE_OUT, fromResolver)
                    transition.addTarget(targetResolver.resolve(id))
                    transitions.add(transition)
                }
            }
            TransitionSetUtils.addTransitions(setTransition, transitions)
        }
        if (fromView != null && toView != null) {
            val transitions = ArrayList<Transition>()
            val iterator = DivTreeIterator(fromView)
            while (iterator.hasNext()) {
                val item = iterator.next() as DivItem
                val id = item.div.value().id
                val transitionChange = item.div.value().transitionChange()
                if (id != null && transitionChange != null) {
                    val transition = createTransition(transitionChange, fromResolver)
                    transition.addTarget(targetResolver.resolve(id))
                    transitions.add(transition)
                }
            }
            TransitionSetUtils.addTransitions(setTransition, transitions)
        }
        if (toView != null) {
            val transitions = ArrayList<Transition>()
            val iterator = DivTreeIterator(toView)
            while (iterator.hasNext()) {
                val item = iterator.next() as DivItem
                val id = item.div.value().id
                val transitionIn = item.div.value().transitionIn()
                if (id != null && transitionIn != null) {
                    val transition = createAppearanceTransition(transitionIn, Visibility.MODE_IN, toResolver)
                    transition.addTarget(targetResolver.resolve(id))
                    transitions.add(transition)
                }
            }
            TransitionSetUtils.addTransitions(setTransition, transitions)
        }

        return setTransition
    }

    override fun componentFactory(): ComponentFactory {
        return this.secondary as DefaultComponentFactory
    }

    override fun eventSink(): EventSink {
        return this.primary as EventLogger
    }

    override fun responseType(): Type {
        return this.primary as Type
    }

    override fun construct(): Any {
        val type = this.secondary as Class<*>
        try {
            // The instance is created without running any constructor. Any failure is rethrown
            // with the type named.
            val b = (this.primary as UnsafeAllocator).newInstance(type)
            return b
        } catch (e: Exception) {
            throw RuntimeException("Unable to create instance of $type. Registering an InstanceCreator" + " or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
        }
    }

    override fun adapt(y: RemoteCall): Any {
        // Without an executor the call is returned unwrapped.
        val executor = this.secondary as Executor?
        return if (executor != null) ExecutorCall(executor, y) else y
    }

    override fun loadImage(imageUrl: String, c: ImageCallback): LoadReference {
        val loader = this.getProperLoader(imageUrl)
        val e = loader.loadImage(imageUrl, c)
        return e
    }

    override fun loadImageBytes(imageUrl: String, c: ImageCallback): LoadReference {
        val loader = this.getProperLoader(imageUrl)
        val e = loader.loadImageBytes(imageUrl, c)
        return e
    }

    fun findAnimator(view: View, id: String): DivAnimator? {
        var animator: DivAnimator? = null
        if (view is DivHolderView) {
            val animators = view.div?.value()?.animators()
            val found: DivAnimator? = if (animators != null) {
                val matching = ArrayList<DivAnimator>()
                for (candidate in animators) {
                    if ((candidate as DivAnimator).descriptor().id == id) {
                        matching.add(candidate)
                    }
                }
                // If no animator or more than one animator has this id, the result is null. The
                // search then moves on to the parent view.
                matching.singleOrNull()
            } else {
                null
            }
            if (found == null) {
                // A parent that is not a View ends the search with null and no report.
                val parent = view.parent as? View
                if (parent != null) {
                    animator = findAnimator(parent, id)
                }
            } else {
                animator = found
            }
        } else {
            // The search stops at the DivView. The miss is reported against the DivView in primary
            // and null is returned.
            if (view is DivView) {
                val error = RuntimeException("Unable to find animator with id '$id'")
                ErrorReporting.report(this.primary as DivView, error)
                return null
            }
            val parent = view.parent as? View
            if (parent != null) {
                animator = findAnimator(parent, id)
            }
        }
        return animator
    }

    /**
     * This method and getResourceClasses lock the same monitor, so a lookup never sees a
     * half-registered package.
     */
    @Synchronized
    fun getOrCreateEntries(packageName: String): MutableList<RegistryEntry> {
        (this.primary as ArrayList<String>).let {
            // Each package name is recorded once, in first-seen order. That order sets the lookup
            // order in getResourceClasses.
            if (!it.contains(packageName)) {
                it.add(packageName)
            }
        }

        val entries = this.secondary as HashMap<String, MutableList<RegistryEntry>>
        var entryList: MutableList<RegistryEntry>? = entries[packageName]

        // no list? create one!
        if (entryList == null) {
            entryList = ArrayList()

            // and map it
            entries[packageName] = entryList
        }

        return entryList
    }

    fun getProperLoader(imageUrl: String): ImageLoader {
        var loader: ImageLoader? = this.secondary as SvgImageLoader?
        if (loader != null) {
            val queryParamStart = imageUrl.indexOf('?')
            // The query string is dropped before the suffix test, so "a/b.svg?x=1" counts as SVG.
            // The test is case-sensitive, so ".SVG" goes to the default loader, as does every URL
            // when no SVG loader is set.
            val imageUrlWithoutQueryParams = imageUrl.substring(0, if (queryParamStart == -1) imageUrl.length else queryParamStart)
            if (imageUrlWithoutQueryParams.endsWith(".svg")) {
                return loader
            }
        }
        loader = this.primary as e20
        return loader
    }

    @Synchronized
    fun getResourceClasses(data: Class<*>, resourceClass: Class<*>): ArrayList<Class<*>> {
        // create the result list
        val result = ArrayList<Class<*>>()

        for (bucket in this.primary as ArrayList<String>) {
            val entries = (this.secondary as HashMap<String, MutableList<RegistryEntry>>)[bucket] ?: continue
            for (entry in entries) {
                // An entry matches when its data class is a supertype of data and its resource
                // class is a subtype of resourceClass. A class that matches in several packages
                // keeps its first position. If nothing matches, the result is empty.
                if (entry.dataClass.isAssignableFrom(data) && resourceClass.isAssignableFrom(entry.resourceClass)) {
                    // add the class to the list if not added yet
                    if (!result.contains(entry.resourceClass)) {
                        result.add(entry.resourceClass)
                    }
                }
            }
        }
        return result
    }

    @Throws(RemoteException::class)
    fun sendMessage(i: Int, bundle: Bundle?, messenger: Messenger?) {
        val msg = Message.obtain()
        msg.what = i
        // arg1 is always 1. Messenger.send throws RemoteException when the target no longer
        // exists.
        msg.arg1 = 1
        msg.data = bundle
        msg.replyTo = messenger
        (this.primary as Messenger).send(msg)
    }

    fun restoreFocus() {
        // Nothing happens unless a focus target is set. Without window focus the view is left
        // alone.
        if (this.secondary as FocusTarget? != null) {
            val view: View = this.primary as InputView
            view.apply {
                if (hasWindowFocus()) {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    if (isShown) {
                        requestFocus()
                    } else if (hasFocus()) {
                        rootView?.requestFocus(View.FOCUS_UP)
                    }
                }
            }
        }
    }

    fun createAppearanceTransition(transition: AppearanceTransition, mode: Int, resolver: ExpressionResolver): Transition {
        val result: Transition
        if (transition is AppearanceSet) {
            val set = TransitionSet()
            result = set
            for (child in transition.value.items as List<AppearanceTransition>) {
                val childTransition = createAppearanceTransition(child, mode, resolver)
                // The set lasts as long as its longest child counting that child's delay. Children
                // of 300 ms with a 100 ms delay and 200 ms with no delay give 400 ms.
                val duration = result.duration
                val startDelay = childTransition.startDelay
                set.setDuration(Math.max(duration, childTransition.duration + startDelay))
                set.addTransition(childTransition)
            }
        } else if (transition is FadeAppearance) {
            val alpha = (transition.value.alpha.evaluate(resolver) as Number).toDouble().toFloat()
            val fade = FadeVisibility(alpha)
            result = fade
            fade.setMode(mode)
            val fadeValue = transition.value
            result.setDuration((fadeValue.duration.evaluate(resolver) as Number).toLong())
            result.setStartDelay((fadeValue.startDelay.evaluate(resolver) as Number).toLong())
            result.setInterpolator(InterpolatorUtils.toAndroidInterpolator(fadeValue.interpolator.evaluate(resolver) as AnimationInterpolator) as TimeInterpolator)
        } else if (transition is ScaleAppearance) {
            val scale = (transition.value.scale.evaluate(resolver) as Number).toDouble().toFloat()
            val scaleValue = transition.value
            val pivotX = (scaleValue.pivotX.evaluate(resolver) as Number).toDouble().toFloat()
            val pivotY = (scaleValue.pivotY.evaluate(resolver) as Number).toDouble().toFloat()
            val scaleTransition = ScaleVisibility(scale, pivotX, pivotY)
            result = scaleTransition
            scaleTransition.setMode(mode)
            result.setDuration((scaleValue.duration.evaluate(resolver) as Number).toLong())
            result.setStartDelay((scaleValue.startDelay.evaluate(resolver) as Number).toLong())
            result.setInterpolator(InterpolatorUtils.toAndroidInterpolator(scaleValue.interpolator.evaluate(resolver) as AnimationInterpolator) as TimeInterpolator)
        } else {
            // Only set, fade, scale and slide appearances are handled. Any other subtype throws.
            if (transition !is SlideAppearance) {
                throw NoWhenBranchMatchedException()
            }
            val distance = transition.value.distance
            // When no distance is set, -1 is passed. Otherwise the distance is converted to pixels
            // with the display metrics of the Context held in primary.
            val distancePx: Int = if (distance != null) {
                val displayMetrics = (this.primary as Context).resources.displayMetrics
                DimensionUtils.toPx(distance, displayMetrics, resolver)
            } else {
                -1
            }
            val slideValue = transition.value
            val edge = slideValue.edge.evaluate(resolver) as SlideEdge
            val gravity = when (edge) {
                SlideEdge.LEFT -> Gravity.LEFT
                SlideEdge.TOP -> Gravity.TOP
                SlideEdge.RIGHT -> Gravity.RIGHT
                SlideEdge.BOTTOM -> Gravity.BOTTOM
                else -> throw NoWhenBranchMatchedException()
            }
            val slide = SlideVisibility(distancePx, gravity)
            result = slide
            slide.setMode(mode)
            result.setDuration((slideValue.duration.evaluate(resolver) as Number).toLong())
            result.setStartDelay((slideValue.startDelay.evaluate(resolver) as Number).toLong())
            result.setInterpolator(InterpolatorUtils.toAndroidInterpolator(slideValue.interpolator.evaluate(resolver) as AnimationInterpolator) as TimeInterpolator)
        }
        return result
    }

    fun updateDataState(data: DivData?, tag: DivTag) {
        val last = this.primary as DivDataState
        // The data is compared by identity, not equals. An equal but distinct DivData with the
        // same tag still counts as a change.
        if (tag == last.tag && last.data === data) {
            return
        }
        // primary is replaced before observers run, so an observer that reads primary sees the new
        // state.
        this.primary = DivDataState(data, tag)
        for (observer in this.secondary as ArrayList<StateObserver>) {
            observer.invoke(this.primary as DivDataState)
        }
    }

    /**
     * A null event is dropped. Every record carries primary. Errors are only logged and never
     * propagated, and the same holds for the two methods below.
     */
    fun logBillingEvent(modelStatusCode: zzga?) {
        if (modelStatusCode == null) {
            return
        }
        try {
            val zzhd: zzhd = zzhe.zzy()
            zzhd.zzn(this.primary as zzgu)
            zzhd.zzl(modelStatusCode)
            (this.secondary as BillingEventTransport).send(zzhd.zzf() as zzhe)
        } catch (th: Throwable) {
            zzb.zzl("BillingLogger", "Unable to log.", th)
        }
    }

    fun updateAndLogBillingEvent(event: zzga?, code: Int) {
        try {
            // primary is rebuilt with the new code before logging, so this event and every later
            // one carry it.
            val builder = (this.primary as zzgu).zzi() as zzgt
            builder.zzl(code)
            this.primary = builder.zzf() as zzgu
            logBillingEvent(event)
        } catch (th: Throwable) {
            zzb.zzl("BillingLogger", "Unable to log.", th)
        }
    }

    fun logBillingResult(zzge: zzge?) {
        if (zzge == null) {
            return
        }
        try {
            val zzhd: zzhd = zzhe.zzy()
            zzhd.zzn(this.primary as zzgu)
            zzhd.zzm(zzge)
            (this.secondary as BillingEventTransport).send(zzhd.zzf() as zzhe)
        } catch (th: Throwable) {
            zzb.zzl("BillingLogger", "Unable to log.", th)
        }
    }

    fun runPremiumTask(c: TaskContinuation<Any?>): Any? {
        return CoroutineBuilders.runWithContext(g_2(this, null), IoDispatcher.INSTANCE, c)
    }

    override fun onMessage(text: String?) {
        Logger.log("b", "onNetworkDataLoaded map revert failed")
    }

    override fun onLoadStarted() {
        Logger.log("b", "onNetworkDataLoaded map revert complete")
        (this.secondary as RoutingViewModel).loadNetwork(this.primary as Context)
    // [lines 652-671 stand in src/main/java/app/core/SharedState.kt]
                AppLog.log("h", "onPushRegisterSuccess")
            }
        } else {
            AppLog.log("T3.e", "Token null for responseReceived")
        }
    }

    override fun onInserted(position: Int, count: Int) {
        val addedItems = this.primary as ArrayList<DivItem>
        // When position + count runs past the primary list, the last count items are used instead.
        // With 5 items, position 4 and count 3, start is 2, so items 2, 3 and 4 go to adapter
        // indexes 4, 5 and 6. Otherwise items are copied from the same positions.
        val start = if (position + count > addedItems.size) addedItems.size - count else position
        for (i in 0 until count) {
            val adapter: ItemsAdapter = this.secondary as VisibleItemsAdapter
            val items = adapter.items
            val index = position + i
            items.add(index, addedItems[start + i])
            val item = items[index] as DivItem
            adapter.updateItemVisibility(index, item.div.value().visibility.evaluate(item.resolver) as ItemVisibility)
        }
    }

    override fun onChanged(position: Int, count: Int, p2: Any?) {}

    override fun onRemoved(position: Int, count: Int) {
        // Every pass removes at the same position because later items shift down. Visibility is
        // set to GONE while the index still points at the item being removed.
        for (i in 0 until count) {
            val visibility = ItemVisibility.GONE
            val adapter: ItemsAdapter = this.secondary as VisibleItemsAdapter
            adapter.updateItemVisibility(position, visibility)
            adapter.items.removeAt(position)
        }
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        // A move is a removal followed by one insertion. The inserted item is read from the
        // primary list at toPosition, not taken from the removed object.
        onRemoved(fromPosition, 1)
        onInserted(toPosition, 1)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val initialPadding = this.secondary as RelativePadding
        val start = initialPadding.start
        val config = this.primary as InsetsConfig
        val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val gestureInsets = insets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures())
        val top = systemBarInsets.top
        val behavior = config.behavior
        // behavior.x always gets the system bar top inset, whatever the flags are.
        behavior.x = top
        val isRtl = ViewLayoutUtils.isLayoutRtl(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val padBottom = behavior.p
        if (padBottom) {
            val insetBottom = insets.systemWindowInsetBottom
            behavior.w = insetBottom
            paddingBottom = insetBottom + initialPadding.bottom
        }
        val end = initialPadding.end
        if (behavior.q) {
            // Start and end padding swap sides under RTL. In LTR with start 16 and a left inset of
            // 24, left padding becomes 40. In RTL the end value is used instead.
            paddingLeft = (if (isRtl) end else start) + systemBarInsets.left
        }
        if (behavior.r) {
            paddingRight = (if (!isRtl) end else start) + systemBarInsets.right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var marginsChanged = false
        // Margins are written only when they differ, and the layout params are reassigned only
        // after a change. This avoids extra layout requests.
        if (behavior.t && layoutParams.leftMargin != systemBarInsets.left) {
            layoutParams.leftMargin = systemBarInsets.left
            marginsChanged = true
        }
        if (behavior.u && layoutParams.rightMargin != systemBarInsets.right) {
            layoutParams.rightMargin = systemBarInsets.right
            marginsChanged = true
        }
        if (behavior.v && layoutParams.topMargin != systemBarInsets.top) {
            layoutParams.topMargin = systemBarInsets.top
            marginsChanged = true
        }
        if (marginsChanged) {
            view.layoutParams = layoutParams
        }
        // Top padding is kept as it is.
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val handleGestureInsets = config.applyGestureInsets
        if (handleGestureInsets) {
            behavior.n = gestureInsets.bottom
        }
        // behavior.A() runs only when the bottom inset or the gesture inset was stored.
        if (padBottom || handleGestureInsets) {
            behavior.A()
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun onComplete(p0: Task<String>) {
        // A failed task or a null result both fall back to a random UUID. That id is stored and
        // returned like a real one.
        val appInstanceId = if (p0.isSuccessful) p0.result ?: UUID.randomUUID().toString() else UUID.randomUUID().toString()
        val tree = AppLogger.tree
        tree.tag("PremiumHelper")
        tree.log("APPLICATION_INSTANCE_ID = $appInstanceId")
        // primary here is another SharedState whose secondary holds the activity host.
        val activityHost = (this.primary as SharedState).secondary as HomeActivityHost
        val editor = activityHost.preferences.edit()
        editor.putString("app_instance_id", appInstanceId)
        editor.apply()
        val continuation = this.secondary as SuspendedContinuation<String>
        // The continuation is resumed only while it is still active, so a cancelled caller is left
        // alone.
        if (continuation.isActive) continuation.resumeWith(Result.success(appInstanceId))
    }

    // OkHttp

    override fun onFailure(call: Call, e: IOException) {
        // A fatal error thrown by the listener is rethrown. Any other error is printed and kept
        // away from OkHttp.
        try {
            (this.primary as MapDownloadListener).onFailure(this.secondary as RemoteCall, e)
        } catch (t: Throwable) {
            HttpUtils.throwIfFatal(t)
            t.printStackTrace()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val callback = this.primary as MapDownloadListener
        val remoteCall = this.secondary as RemoteCall
        val parsed: ApiResponse
        try {
            // When parsing fails, only onFailure is called and onResponse is skipped.
            parsed = remoteCall.parseResponse(response)
        } catch (e: Throwable) {
            HttpUtils.throwIfFatal(e)
            try {
                callback.onFailure(remoteCall, e)
            } catch (t: Throwable) {
                HttpUtils.throwIfFatal(t)
                t.printStackTrace()
            }
            return
        }
        try {
            // Listener errors are handled here the same way as in onFailure.
            callback.onResponse(remoteCall, parsed)
        } catch (t: Throwable) {
            HttpUtils.throwIfFatal(t)
            t.printStackTrace()
        }
    }

    companion object {

        @JvmStatic
        fun createTransition(n6: ChangeTransition, i: ExpressionResolver): Transition {
            val result: Transition
            if (n6 is ChangeSet) {
                val set = TransitionSet()
                result = set
                for (child in n6.value.items as List<ChangeTransition>) {
                    set.addTransition(createTransition(child, i))
                }
            } else {
                // Only ChangeSet and BoundsChange are handled. Any other subtype throws.
                if (n6 !is BoundsChange) {
                    throw NoWhenBranchMatchedException()
                }
                result = ChangeBounds()
                result.setDuration((n6.value.duration.evaluate(i) as Number).toLong())
                val bounds = n6.value
                result.setStartDelay((bounds.startDelay.evaluate(i) as Number).toLong())
                result.setInterpolator(InterpolatorUtils.toAndroidInterpolator(bounds.interpolator.evaluate(i) as AnimationInterpolator) as TimeInterpolator)
            }
            return result
        }
    }

}
