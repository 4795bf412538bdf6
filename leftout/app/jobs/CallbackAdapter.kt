// Cut from src/main/java/app/jobs/CallbackAdapter.kt (merged callback): the library roles and the
// interfaces they implement: datatransport SQLite event store, uploader and work initialiser
// (execute 2/3/4/else), Firebase Sessions encoder (apply), In-App Messaging registrars and rx
// consumers (accept, create(ComponentLookup)), the OkHttp event-listener factory, DivKit's error
// logger, Tasks continuations and androidx synthetic lambdas (onCancel, onCommitContent,
// onFragmentResult). The app roles that src does not hold follow in CallbackAdapterAppRoles.
package app.jobs

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.os.CancellationSignal
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.FragmentKt
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.SpecialEffectsController
import app.actions.ValueAction
import app.components.ComponentCreator
import app.delivery.DeliveryContext
import app.eventstore.ContextCursorReader
import app.eventstore.SqliteEventStore
import app.expression.ErrorCollectingEnvironment
import app.inappmessaging.InAppMessaging
import app.logging.ErrorLogger
import app.mapping.ValueMapper
import app.messages.TriggeredMessage
import app.metrics.ClientMetrics
import app.metrics.DropReason
import app.metricsbuilder.MetricsDraft
import app.metricsquery.DroppedEventsReader
import app.plan.PlanFragment
import app.presentation.DisplayCallbacks
import app.rx.ValueConsumer
import app.sessions.SessionEncoding
import app.sessions.SessionRecord
import app.storage.CriticalWork
import app.streams.ItemConsumer
import app.subscription.Logger
import app.support.ComponentLookup
import app.tasks.PendingTask
import app.text.concatFiveParts
import app.transport.PayloadTransformer
import app.uploading.MetricsUploader
import app.uploading.WorkInitializer
import app.util.ScreenUtils
import app.work.TaskSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.inappmessaging.FirebaseInAppMessagingRegistrar
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplayRegistrar
import com.melvovio.isubway.subscription.SubscriptionTermsActivity
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

class CallbackAdapter(
    val receiver: Any?,
    val kind: Int,
) : CriticalWork, ValueConsumer, Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>, PayloadTransformer,
    EventListener.Factory, ComponentCreator, ErrorLogger, ItemConsumer, ValueMapper,
    InputConnectionCompat.OnCommitContentListener, FragmentResultListener, CancellationSignal.OnCancelListener {

    /**
     * The task becomes the receiver with kind 25, which takes the else branches; the source is not
     * kept.
     */
    constructor(task: PendingTask, source: TaskSource) : this(task, 25)

    /**
     * The task passed in is not consulted; the receiver's result is read. Task.result throws if
     * that task is not complete or has failed.
     */
    override fun then(task: Task<Any?>): Any? {
        return (receiver as Task<*>).result
    }

    /**
     * The argument is not used; the receiver is wrapped in an already completed task.
     */
    override fun then(result: Any?): Task<Any?> {
        return Tasks.forResult<Any?>(receiver as app.reports.ReportResponse)
    }

    override fun accept(p: Any?) {
        when (kind) {
            22 -> {
                val triggered = p as TriggeredMessage
                val messaging = receiver as InAppMessaging
                val display = messaging.display
                // With no display registered, the triggered message is dropped without being
                // shown.
                if (display != null) {
                    val message = triggered.message
                    val factory = messaging.callbacksFactory
                    display.displayMessage(
                        message,
                        DisplayCallbacks(
                            factory.impressionStorage,
                            factory.clock,
                            factory.rateLimiter,
                            factory.campaignCache,
                            factory.rateLimit,
                            factory.metricsLogger,
                            factory.dataCollection,
                            message,
                            triggered.triggerEvent
                        )
                    )
                }
            }

            else -> {
                (receiver as ValueAction).invoke(p)
            }
        }
    }

    override fun apply(p: Any?): Any? {
        val event = p as SessionRecord
        val encoded: String = SessionEncoding.ENCODER.encode(event)
        Log.d("FirebaseSessions", "Session Event Type: " + event.eventType.name)
        // The encoded text is returned as UTF-8 bytes; the event type is logged on every call.
        return encoded.toByteArray(Charsets.UTF_8)
    }

    override fun logError(e: Exception) {
        val environment = receiver as ErrorCollectingEnvironment
        // The error is added to the environment's list before being forwarded, so it is kept even
        // if the parent logger throws.
        environment.errors.add(e)
        environment.parent.logger().logError(e)
    }

    override fun create(call: Call): EventListener {
        return Util.a(receiver as EventListener, call)
    }

    override fun create(container: ComponentLookup): Any? {
        return when (kind) {
            // Kind 13 hands back the receiver itself and does not use the container.
            13 -> this.receiver
            23 -> FirebaseInAppMessagingRegistrar.a(
                receiver as FirebaseInAppMessagingRegistrar,
                container
            )
            else -> FirebaseInAppMessagingDisplayRegistrar.a(
                this.receiver as FirebaseInAppMessagingDisplayRegistrar,
                container
            )
        }
    }

    override fun execute(): Any? {
        when (kind) {
            2 -> {
                val store = (receiver as MetricsUploader).storage as SqliteEventStore
                val database: SQLiteDatabase = store.getDatabase()
                database.beginTransaction()
                try {
                    // Clearing the dropped counts and stamping the upload time share one
                    // transaction. If either statement throws, endTransaction rolls both back.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }

            3 -> {
                val store = receiver as SqliteEventStore
                val metricsVersion = ClientMetrics.VERSION
                val draft = MetricsDraft()
                draft.timeWindow = null
                draft.sourceMetrics = ArrayList<Any?>()
                draft.globalMetrics = null
                draft.appNamespace = ""
                val map = HashMap<Any?, Any?>()
                val database: SQLiteDatabase = store.getDatabase()
                database.beginTransaction()
                // The dropped-event rows are read inside a transaction. The result is whatever
                // DroppedEventsReader builds from the draft and map, cast to ClientMetrics.
                val metrics = try {
                    val result = SqliteEventStore.withCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        DroppedEventsReader(store, map, draft, 3)
                    ) as ClientMetrics
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                return metrics
            }

            4 -> {
                val store = receiver as SqliteEventStore
                // Rows strictly older than cutoff are removed. With a time of 10000 and a
                // cleanUpAge of 3000, a row at 6999 goes and a row at 7000 stays.
                val cutoff = store.clock.getTime() - store.config.cleanUpAge
                val database: SQLiteDatabase = store.getDatabase()
                database.beginTransaction()
                try {
                    val args = arrayOf(cutoff.toString())
                    // Per-transport counts are recorded before the delete, while the rows still
                    // exist. Both steps share one transaction, so the counts and the deletion
                    // commit or roll back together.
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        // The cursor is closed even if recordDropped throws; the transaction then
                        // ends without being marked successful and rolls back.
                        cursor.close()
                    }
                    val deleted = database.delete(
                        "events",
                        "timestamp_ms < ?",
                        args
                    )
                    database.setTransactionSuccessful()
                    // Returns the number of deleted rows. The finally block still ends the
                    // transaction after this return.
                    return deleted
                } finally {
                    database.endTransaction()
                }
            }

            else -> {
                val initializer = receiver as WorkInitializer
                val database: SQLiteDatabase = (initializer.store as SqliteEventStore).getDatabase()
                database.beginTransaction()
                val list = try {
                    // DISTINCT yields each context that has at least one event exactly once, so no
                    // context is scheduled twice.
                    val contexts = SqliteEventStore.withCursor(
                        database.rawQuery(
                            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                            arrayOf<String>()
                        ),
                        ContextCursorReader(1)
                    ) as List<*>
                    database.setTransactionSuccessful()
                    contexts
                } finally {
                    database.endTransaction()
                }
                // Scheduling runs only after the read transaction has ended, so the scheduler
                // never runs inside it.
                for (context in list) {
                    initializer.scheduler.schedule(context as DeliveryContext, 1, false)
                }
                return null
            }
        }
    }

    override fun onCancel() {
        SpecialEffectsController.Operation.a(receiver as SpecialEffectsController.Operation)
    }

    override fun onCommitContent(
        inputContentInfoCompat: InputContentInfoCompat,
        flags: Int,
        bundle: Bundle?
    ): Boolean {
        return InputConnectionCompat.a(receiver as View, inputContentInfoCompat, flags, bundle)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFragmentResult(
        key: String,
        bundle: Bundle
    ) {
        FragmentKt.a(receiver as Function2<String, Bundle, Unit>, key, bundle)
    }
}

// App roles of the merged callback, waiting here until the classes they need compile (see README).
class CallbackAdapterAppRoles(val receiver: Any?, val kind: Int) : OnApplyWindowInsetsListener {
    // [onActivityResult (8, 9, result code) stands in src/main/java/app/jobs/CallbackAdapter.kt]

    override fun onApplyWindowInsets(
        view: View,
        windowInsetsCompat: WindowInsetsCompat
    ): WindowInsetsCompat {
        when (this.kind) {
            // [kind 7 stands in src/main/java/app/jobs/CallbackAdapter.kt]
            15 -> {
                val screenId = SubscriptionTermsActivity.SCREEN_ID
                val subscriptionTermsActivity = this.receiver as SubscriptionTermsActivity
                val top = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top
                val bottom = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                Logger.debug(
                    "SubscriptionTermsActivity",
                    concatFiveParts("setOnApplyWindowInsetsListener [", top, "] [", bottom, "]")
                )
                if (top != 0 || bottom != 0) {
                    // Only the top inset becomes padding. The contentView listener is then
                    // cleared, so later inset changes are not applied.
                    subscriptionTermsActivity.contentView.setPadding(0, top, 0, 0)
                    Logger.debug(
                        "SubscriptionTermsActivity",
                        "setOnApplyWindowInsetsListener set"
                    )
                    subscriptionTermsActivity.contentView.setOnApplyWindowInsetsListener(null)
                }
                return windowInsetsCompat
            }

            else -> {
                val systemBars: Insets =
                    windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
                val top = systemBars.top
                val bottom = systemBars.bottom
                val fragment = receiver as PlanFragment
                Logger.log(
                    "h",
                    concatFiveParts("onScreenBoundsChanged top[", top, "] bottom[", bottom, "]")
                )
                // Nothing is padded while the fragment is detached. The binding is read and
                // null-checked separately for each use.
                if (fragment.context != null) {
                    val firstBinding = fragment.binding
                    if (firstBinding != null) {
                        firstBinding.container.setPadding(0, top, 0, bottom)
                    }
                    val secondBinding = fragment.binding
                    if (secondBinding != null) {
                        // Padding is 16dp on every side plus the bottom inset. At density 2 with a
                        // 48px inset: 32px on three sides and 80px at the bottom.
                        secondBinding.content.setPadding(
                            ScreenUtils.dpToPx(16.0f).toInt(),
                            ScreenUtils.dpToPx(16.0f).toInt(),
                            ScreenUtils.dpToPx(16.0f).toInt(),
                            ScreenUtils.dpToPx(16.0f).toInt() + bottom
                        )
                    }
                }
                // The insets are returned unconsumed, so child views still receive them.
                return windowInsetsCompat
            }
        }
    }

}
