package app.task

import app.action.ClientAction
import app.action.QueuedAction
import app.cache.ResourceCache
import app.carousel.PagerFragment
import app.client.QueueOwner
import app.completion.ConnectCompletion
import app.connection.BufferedSocketSink
import app.connection.ConnectionTransport
import app.connection.FrameRunner
import app.continuation.ConnectContinuation
import app.departure.DepartureRequest
import app.departure.ListItem
import app.fiam.ShowMessageRunnable
import app.fiam.binding.BannerBinding
import app.fiam.display.AnimationEndListener
import app.fiam.display.MessageLog
import app.fiam.display.MessageWindowManager
import app.fiam.display.Position
import app.fiam.display.SwipeDismissTouchListener
import app.fiam.display.WindowSwipeDismissTouchListener
import app.log.AppLog
// [lines 24-30 stand in src/main/java/app/task/TaskDispatcher.kt]
import app.queue.PageQueue
import app.ref.ResourceReference
import app.route.RouteLoader
import app.routing.RoutePair
import app.rpc.CallStatus
import app.rpc.MetadataKey
import app.rpc.SyncContext
import app.sheet.DismissCallback
import app.sheet.SettleTracker
import app.trace.PerfTrace
import app.transport.AddressSubchannel
import app.transport.AtomicLimit
import app.transport.ChannelShutdownTask
import app.transport.ChannelTask
import app.transport.DrainTask
import app.transport.ExpiryTask
import app.transport.LimitIncrease
import app.transport.ManagedConnection
import app.transport.ReadyNotifier
import app.transport.ReplayEntry
import app.transport.ReplayTask
import app.transport.ReplayingStream
import app.transport.RetryRunner
import app.transport.TerminationTask
import app.transport.TransportTask
import app.web.WebContent
// [lines 57-61 stand in src/main/java/app/task/TaskDispatcher.kt]
import android.view.WindowManager
import android.webkit.WebView

import com.bumptech.glide.manager.o_2
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.perf.metrics.AppStartTrace
// [lines 71-74 stand in src/main/java/app/task/TaskDispatcher.kt]

import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Date
import java.util.logging.Level
// [lines 82-89 stand in src/main/java/app/task/TaskDispatcher.kt]
    /**
     * Builds kind 10, which destroys the event's WebView when run.
     */
    constructor(event: WebContent) : this(event.webView, 10)

    /**
     * Builds kind 12, which clears the list held by listener.
     */
    constructor(routeLoader: RouteLoader, listener: o_2) : this(listener, 12)

    override fun run() {
        when (kind) {

            0 -> {
                val appStartTrace = target as AppStartTrace
                if (appStartTrace.k == null) {
                    appStartTrace.t = true
                }
            }
            1 -> {
                val request = target as DepartureRequest
                // canConnect and setting running happen under one lock on request, so no thread
                // synchronizing on request sees the state between them. The inner synchronized
                // re-enters the monitor already held, so it cannot deadlock.
                val firebaseInstallationsApi = synchronized(request) {
                    val canConnect = request.canConnect()
                    if (canConnect) {
                        synchronized(request) { request.running = true }
                    }
                    canConnect
                }
                if (firebaseInstallationsApi) {
                    val listItem: ListItem = request.metadata.current()
                    val date = Date(request.clock.currentTimeMillis())
                    // While the current time is before retryAfter, the work is rescheduled instead
                    // of contacting the service.
                    if (date.before(listItem.retryAfter)) {
                        request.retryLater()
                    } else {
                        val connectTasks: Array<Task<*>?> = arrayOfNulls(1)
                        val installationTasks: Array<Task<*>?> = arrayOfNulls(2)
                        val api = request.installations
                        val firebaseInstallationsApi2 = api as com.google.firebase.installations.a_2
                        val id = firebaseInstallationsApi2.d().also { installationTasks[
                                0] = it }
                        val token = firebaseInstallationsApi2.c().also { installationTasks[
                                1] = it }
                        // whenAllComplete finishes once both the id and token tasks finish,
                        // whether they succeed or fail, so the continuation gets both either way.
                        val allComplete = Tasks.whenAllComplete(*installationTasks)
                        val continuation = ConnectContinuation(request, id, token, 5)
                        val connectTask = allComplete.continueWithTask(request.executor, continuation).also {
                            connectTasks[
                                    0] = it }
                        // The completion runs on request.executor only after connectTask has
                        // finished, in either outcome.
                        Tasks.whenAllComplete(*connectTasks).continueWith(request.executor, ConnectCompletion(
                            10, request, connectTask))
                    }
                }
            }
            // [lines 151-156 stand in src/main/java/app/task/TaskDispatcher.kt]
                    AppLog.info("N", "onMapCleared")
                    AppLog.debug("N", "onMapCleared active fragment = " + (fragment.navigationModel.getActiveFragment().value as String))
// [lines 159-167 stand in src/main/java/app/task/TaskDispatcher.kt]
                    SvgLog.log("t7.c", "loadBundledMap no map, so copy from assets")
                    // [lines 169-176 stand in src/main/java/app/task/TaskDispatcher.kt]
                    AppLog.info("N", "load complete")
// [lines 178-190 stand in src/main/java/app/task/TaskDispatcher.kt]
                            AppLog.info("N", "restore from a config change")

                            val routePair = fragment.mapModel.getRoutePair().value as RoutePair
                            // [lines 194-198 stand in src/main/java/app/task/TaskDispatcher.kt]
                            if (to != null || to != null) {
                                fragment.showRoute()
                                if (androidx.viewpager.widget.a_2.A(fragment.navigationModel, "stepthrough")) {
                                    AppLog.debug("N", "reset step through")

                                    fragment.activity!!.onBackPressed()
                                    fragment.navigationModel.getMode().value = ModeDefaults.initial()
                                }
                                Handler(Looper.myLooper()!!).postDelayed(MapFragmentRunnable(fragment, 1), 200L)
                            }
                        }
                        fragment.activity
                    }
                }
            }
            5 -> {
                val dialog = target as SettleTracker
                dialog.pending = false
                val viewDragHelper = (dialog.behavior as BottomSheetBehavior<*>).N
                // While the drag helper is still settling, settling continues toward targetState.
                // Otherwise, when M is 2, the state is set directly to targetState.
                if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                    dialog.continueSettlingTo(dialog.targetState)
                } else {
                    val bottomSheetBehavior = dialog.behavior as BottomSheetBehavior<*>
                    if (bottomSheetBehavior.M == 2) {
                        bottomSheetBehavior.u(dialog.targetState)
                    // [lines 226-254 stand in src/main/java/app/task/TaskDispatcher.kt]
            7 -> {
                val showTask = target as ShowMessageRunnable
                val messageWindow = showTask.display.windowManager
                val activity = showTask.activity
                val current = messageWindow.current
                val isShown = if (current != null) current.rootView().isShown else false
                val binding = showTask.binding
                // Only one message window is shown at a time. A visible current root view blocks a
                // new one.
                if (isShown) {
                    MessageLog.debug("Fiam already active. Cannot show new Fiam.")
                } else if (activity.isFinishing) {
                    MessageLog.debug("Activity is finishing or does not have valid window token. Cannot show FIAM.")
                } else {
                    val config = binding.config()
                    val layoutParams =
                        WindowManager.LayoutParams(config.width.toInt(), config.height.toInt(), 1003, config.windowFlags.toInt(), -3)
                    val insets = MessageWindowManager.getInsets(activity)
                    // When the gravity bits include 48, the window is pushed down by the top
                    // inset.
                    if (config.gravity.toInt() and 48 == 48) {
                        layoutParams.y = insets.top
                    }
                    layoutParams.dimAmount = 0.3f
                    layoutParams.gravity = config.gravity.toInt()
                    layoutParams.windowAnimations = 0
                    val windowManager = activity.getSystemService("window") as WindowManager
                    windowManager.addView(binding.rootView(), layoutParams)
                    val newInsets = MessageWindowManager.getInsets(activity)
                    MessageLog.debugPair("Inset (top, bottom)", newInsets.top, newInsets.bottom)
                    MessageLog.debugPair("Inset (left, right)", newInsets.left, newInsets.right)
                    if (binding is BannerBinding) {
                        val dismissCallback = DismissCallback(binding, 24)
                        // A width of -1 gets the plain swipe listener. Any other width gets the
                        // window listener, which also receives layoutParams and windowManager.
                        val touchListener: SwipeDismissTouchListener = if (config.width.toInt() == -1) {
                            SwipeDismissTouchListener(binding.dialogView(), dismissCallback)
                        } else {
                            WindowSwipeDismissTouchListener(binding.dialogView(), dismissCallback, layoutParams, windowManager, binding)
                        }
                        binding.dialogView().setOnTouchListener(touchListener)
                    }
                    // Recording the binding makes later runs see this window as shown and refuse a
                    // second one.
                    messageWindow.current = binding
                }
                if (binding.config().animate) {
                    val display = showTask.display
                    val rootView = binding.rootView()
                    rootView.setAlpha(0.0f)
                    val point = Position.getPoint(Position.TOP, rootView)
                    rootView.animate()
                        .translationX(point.x.toFloat())
                        .translationY(point.y.toFloat())
                        .setDuration(1L)
                        .setListener(AnimationEndListener(rootView, 0, display.callbacks))
                }
            }
            8 -> {
                val requestManager = target as com.bumptech.glide.m_2
                requestManager.d.c(requestManager)
            }
            // [lines 317-326 stand in src/main/java/app/task/TaskDispatcher.kt]
            10 -> {
                (target as WebView).destroy()
            }
            11 -> {
                val client = (target as QueueOwner).client
                val action: QueuedAction = ClientAction(client)
                // The action always joins pending. The queue is started only when nothing is
                // active, otherwise the action waits its turn.
                val queue = client.queue as PageQueue
                action.queue = queue
                (queue.pending as ArrayDeque<QueuedAction>).add(action)
                if (queue.active == null) {
                    queue.runNext()
                }
            }
            12 -> {
                ((target as o_2).d as ArrayList<*>).clear()
            }
            13 -> {
                val frameRunner = target as FrameRunner
                // begin and end stay paired on every path: a normal run, a failure handled by
                // onFailure, and a failure thrown from onFailure itself.
                PerfTrace.begin()
                try {
                    val stream = frameRunner.stream
                    // A closed stream is neither advanced nor flushed.
                    if (!stream.isClosed) {
                        stream.counter += 2
                        stream.flush()
                    }
                } catch (th: Throwable) {
                    try {
                        frameRunner.onFailure(th)
                    } catch (failure: Throwable) {
                        PerfTrace.end()
                        throw failure
                    }
                }
                PerfTrace.end()
            }
            14 -> {
                (target as DrainTask).call.resume()
            }
            15 -> {
                (target as ReadyNotifier).listener.onReady()
            }
            16 -> {
                val subchannel = (target as TransportTask).subchannel as AddressSubchannel
                val transport = subchannel.pendingTransport
                // The pending fields are cleared before shutdown, so the subchannel no longer
                // refers to the transport being shut down.
                subchannel.pendingAddress = null
                subchannel.pendingTransport = null
                transport.shutdown(CallStatus.unavailable.withMessage("InternalSubchannel closed transport due to address change"))
            }
            17 -> {
                (target as RetryRunner).retry.restart()
            }
            18 -> {
                val connection = (target as ChannelTask).connection
                // Must run inside the connection's sync context. The checks repeat before each
                // group of field changes.
                connection.syncContext.checkInContext()
                val syncContext: SyncContext = connection.syncContext
                syncContext.checkInContext()
                val idleHandle = connection.idleHandle
                // Cancelling the handle and clearing both idle fields together leaves no idle task
                // pending. The tracker is reset only while the connection is in use.
                if (idleHandle != null) {
                    idleHandle.cancel()
                    connection.idleHandle = null
                    connection.idleTask = null
                }
                syncContext.checkInContext()
                if (connection.inUse) {
                    connection.idleTracker.reset()
                }
            }
            19 -> {
                (target as TerminationTask).owner.finish()
            }
            20 -> {
                val subchannel = (target as ChannelShutdownTask).subchannel
                val shutdownStatus = ManagedConnection.shutdownStatus
                val task = TransportTask(15, subchannel, shutdownStatus)
                // Shutdown is handed to the subchannel's executor rather than run on this thread.
                subchannel.executor.execute(task)
            }
            21 -> {
                (target as ExpiryTask).deadline.expire()
            }
            22 -> {
                val stream = target as ReplayingStream
                // A cancelled stream gets no onReady call.
                if (!stream.cancelled) {
                    stream.listener.onReady()
                }
            }
            23 -> {
                val entry = target as ReplayEntry
                val stream = entry.owner.stream as ReplayingStream
                val substream = entry.substream
                val metadataKey: MetadataKey = ReplayingStream.headerKey
                stream.drain(substream)
            }
            24 -> {
                val stream = (target as ReplayTask).stream as ReplayingStream
                // A cancelled stream gets no onReady call.
                if (!stream.cancelled) {
                    stream.listener.onReady()
                }
            }
            25 -> {
                val socketSink = target as BufferedSocketSink
                val transport = socketSink.transport
                // The write, sink close and socket close each have their own try. A failed write
                // still lets both closes run, and every IOException goes to the transport
                // separately.
                try {
                    val sink = socketSink.sink
                    if (sink != null) {
                        val buffer = socketSink.buffer
                        val size = buffer.size
                        // An empty buffer is not written, but the sink and socket are still
                        // closed.
                        if (size > 0L) {
                            sink.write(buffer, size)
                        }
                    }
                } catch (e2: IOException) {
                    transport.onException(e2)
                }
                try {
                    val sink = socketSink.sink
                    sink?.close()
                } catch (e3: IOException) {
                    transport.onException(e3)
                }
                try {
                    val socket = socketSink.socket
                    socket?.close()
                } catch (e4: IOException) {
                    transport.onException(e4)
                }
            }
            26 -> {
                val increase = target as LimitIncrease
                val current = increase.current
                // Doubles the limit, e.g. 100 becomes 200. If 2 * current overflows to a negative
                // value, max keeps current, and a current of 0 stays 0.
                val max = Math.max(2 * current, current)
                val limit = increase.limit
                // Succeeds only if no other thread changed the value since current was read, so
                // each observed value is raised at most once. Only a successful raise is logged.
                if (limit.value.compareAndSet(current, max)) {
                    AtomicLimit.logger.log(Level.WARNING, "Increased {0} to {1}", arrayOf<Any?>(limit.name, max))
                }
            }
            27 -> {
                val grpcTransportState = target as ConnectionTransport
                val transport = target as ConnectionTransport
                // The reader task goes to the executor first. The stream limit is then lifted and
                // pending streams started under lock, so they start as one step with respect to
                // that lock.
                transport.executor.execute(transport.readerTask)
                synchronized(grpcTransportState.lock) {
                    (target as ConnectionTransport).streamLimit = Integer.MAX_VALUE
                    (target as ConnectionTransport).startPendingStreams()
                }
            }
            28 -> {
                val outputEditText =
                    (target as TextInputLayout).d.h
                outputEditText.performClick()
                // Makes drawable state changes caused by the click appear at once, without
                // animation.
                outputEditText.jumpDrawablesToCurrentState()
            }
            else -> {
                // This branch also runs for any kind outside 0 to 28. The loop ends only when
                // the running thread is interrupted. remove() blocks until a reference is
                // enqueued, and each dequeued reference is passed to cleanup.
                val cache = target as ResourceCache
                while (true) {
                    try {
                        cache.cleanup(((cache.referenceQueue as ReferenceQueue<*>)
                            .remove() as ResourceReference))
                    } catch (e: InterruptedException) {
                        // Restores the thread's interrupt flag, which the InterruptedException
                        // cleared, and then leaves the loop.
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
        }
    }
}

// Kinds 4, 6 and 9 of src/main/java/app/task/TaskDispatcher.kt: app kinds that nothing constructs.
// Kind 4 (map load complete) is what MapJsBridge now posts as app.common.MapRunnable 4; this form
// reads another map-screen version (MapStateListener.host, MapFragment.mapModel/routeShown,
// MapFragmentRunnable, ModeDefaults). Kind 6 (pager auto-advance) needs a PagerFragment and kind 9 (route
// modal) a ModalPresenter and HomeActivity route members that exist nowhere in the tree.
import app.carousel.PagerFragment
import app.map.MapActionListener
import app.map.MapStateListener
import app.modal.ModalPresenter
import app.mode.ModeDefaults
import app.routing.RouteSelection
import app.search.Route
import android.os.Handler
import android.os.Looper
import android.view.View
import com.melvovio.isubway.R
import com.melvovio.isubway.app.HomeActivity
import com.melvovio.isubway.map.MapFragmentRunnable

            4 -> {
                val listener: MapActionListener? = (target as MapStateListener).host.actionListener
                if (listener != null) {
                    val fragment = listener as MapFragment
                    Logger.info("N", "load complete")

                    fragment.loadTrace?.stop()

                    // The map is prepared only while the fragment is attached to an activity.
                    if (fragment.activity != null) {
                        fragment.mapModel.prepare(fragment.context)
                        // Looper.myLooper()!! requires this to run on a thread with a Looper,
                        // otherwise it throws. The 100 ms step precedes the 200 ms step posted
                        // below.
                        Handler(Looper.myLooper()!!).postDelayed(MapFragmentRunnable(fragment, 0), 100L)
                        // A non-null restoredState marks a restore after a configuration change,
                        // so the previous route is shown again.
                        if (fragment.mapModel.restoredState.value != null) {
                            Logger.info("N", "restore from a config change")

                            val routePair = fragment.clusterViewModel.getSelection().value as RouteSelection
                            val from = routePair.from
                            from?.marker = null
                            val to = routePair.to
                            to?.marker = null
                            if (to == null) fragment.routeShown = false
                            if (from != null || to != null) {
                                fragment.showRoute(fragment.clusterViewModel.getRouteResult().value as Route?)
                                if (fragment.mapViewModel.activeFragment().value == "stepthrough") {
                                    Logger.debug("N", "reset step through")

                                    fragment.activity!!.onBackPressed()
                                    fragment.mapViewModel.getMode().value = ModeDefaults.initial()
                                }
                                Handler(Looper.myLooper()!!).postDelayed(MapFragmentRunnable(fragment, 1), 200L)
                            }
                        }
                        fragment.activity
                    }
                }
            }
            6 -> {
                val fragment = target as PagerFragment
                if (fragment.activity != null) {
                    val viewPager = fragment.binding?.pager
                    val currentItem = viewPager?.currentItem
                    val pageQueue = fragment.pageQueue
                    val context = fragment.requireContext()
                    // count is the last page index. With 3 pages it is 2, and with no pages it is
                    // -1.
                    val count = pageQueue.pages(context).size - 1
                    // Advance to the next page, wrapping round after the last one
                    val nextItem = if (currentItem == null || currentItem != count) {
                        if (currentItem == null) {
                            null
                        } else {
                            (currentItem + 1)
                        }
                    } else 0
                    if (nextItem != null) {
                        fragment.binding?.pager?.setCurrentItem(nextItem)
                    }
                    // Reposts itself every 2500 ms only while the fragment has an activity. Once
                    // detached, the cycle stops.
                    fragment.handler.postDelayed(this, 2500L)
                }
            }
            9 -> {
                val presenter = ModalPresenter.getInstance()
                presenter.show(
                    target as HomeActivity,
                    (target as HomeActivity).findViewById<View>(R.id.modal_route),
                    (target as HomeActivity).routeModel,
                    (target as HomeActivity).routeListener,
                    (target as HomeActivity).routeOptions
                )
            }
