package app.expression

import actions.DeleteAction
import analytics.Source
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Trace
import android.util.Log
import android.view.View
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.preference.Preference
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt
import androidx.work.PeriodicWorkRequest
import androidx.work.multiprocess.IWorkManagerImpl
import androidx.work.multiprocess.IWorkManagerImplCallback
import androidx.work.multiprocess.RemoteDispatcher
import androidx.work.multiprocess.RemoteWorkManagerClient
import applog.AppLog
import async.Deferred
import calls.StorageCall
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter
import com.applovin.mediation.adapters.GoogleMediationAdapter
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException
import com.melvovio.isubway.app.AppUpdater
import com.yandex.div.core.expression.storedvalues.StoredValueDeclarationException
import com.yandex.div.storage.RawJsonRepositoryException
import com.zipoapps.premiumhelper.ui.preferences.PremiumPreference
import com.zipoapps.premiumhelper.ui.preferences.common.OpenSettingsPreference
import com.zipoapps.premiumhelper.ui.preferences.common.PremiumSupportPreference
import com.zipoapps.premiumhelper.ui.preferences.common.SafeClickPreference
import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity
import com.zipoapps.premiumhelper.util.w_2
import com.zipoapps.premiumhelper.util.x_2
import com.zipoapps.premiumhelper.util.y_2
import components.Component
import app.registry.ComponentFactory
import container.Container
import debuglog.DebugLog
import display.Dismissal
import display.DisplayCallbacks
import displaylog.DisplayLog
import drops.DropReason
import errors.ErrorCollector
import events.EmptyEvent
import events.StateEvent
import events.ValueEvent
import eventstore.DatabaseOperation
import eventstore.EventMetadata
import eventstore.EventStore
import eventstore.PersistedEvent
import eventstore.ValueKind
import holders.MessageHolder
import hooks.Action
import hooks.StateListener
import impressions.CampaignCache
import impressions.ImpressionStore
import impressions.ImpressionWriter
import impressions.MetricsLogger
import inapp.DisplayManager
import jsonstore.ExecutionPolicy
import jsonstore.JsonRepository
import jsonstore.JsonStore
import jsonstore.LoadResult
import listeners.SuccessListener
import matching.KeyMatcher
import metrics.Counters
import metrics.CountersObserver
import priority.Priority
import proto.CampaignsResponse
import proto.Impression
import proto.ImpressionList
import push.PushRegistrar
import push.RegisterTask
import app.push.TokenCallback
import reactive.Completion
import ready.ReadyTracker
import realtime.ConfigCache
import realtime.ConfigContainer
import realtime.ConfigMetadata
import realtime.FetchHandler
import realtime.RealtimeClient
import settings.SettingsOptions
import shared.HelperAccess
import shared.InAppMessage
import statements.SqlStatement
import statements.Statement
import sync.CriticalSection
import transactions.TransactionExecutor
import transport.TransportContext
import types.StoredTypeConverter
import updates.UpdateListener
import updates.UpdateStatus
import uploader.Uploader
import values.NamedValue
import values.StoredValues
import variables.StoredValue
import java.io.IOException
import java.io.InputStream
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.Arrays
import java.util.Date
import org.json.JSONException

/**
 * Shared callback object; [kind] selects which behaviour the implemented callbacks run with
 * [first] and [second] as their captured values.
 */
class TaskDispatcher(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : CriticalSection, DatabaseOperation, ComponentFactory, RemoteDispatcher<IWorkManagerImpl>, CountersObserver,
    CallbackToFutureAdapter.Resolver<Any?>, FirebaseInAppMessagingDisplay, OnUserEarnedRewardListener,
    Preference.OnPreferenceClickListener, OnApplyWindowInsetsListener, Action, StateListener, TokenCallback,
    Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>, OnCompleteListener<Any?> {

    /**
     * With kind 2 this deletes the events whose ids are in second. With any other kind it records
     * dropped-event counts from the map in second.
     */
    override fun execute(): Any? {
        when (this.kind) {
            2 -> {
                val store = (this.first as Uploader).store as EventStore
                val ids = this.second as Iterable<*>
                // An empty id collection compiles and runs no statement, so the database is not
                // touched.
                if (ids.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in " + EventStore.idList(ids)
                    store.database().compileStatement(sql).execute()
                }
                return null
            }
            else -> {
                val uploader = this.first as Uploader
                // Each entry maps a transport name to a count, recorded with reason
                // INVALID_PAYLOD. For example, {"a" -> 3} records 3 drops for "a". A value that is
                // not an Int fails the cast and stops the loop.
                for ((key, value) in this.second as HashMap<*, *>) {
                    val count = (value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    (uploader.eventStore as EventStore).recordDropped(count, reason, key as String)
                }
                return null
            }
        }
    }

    /**
     * Both observers get the same counters, first before second. An exception from the first means
     * the second is never called.
     */
    override fun onCounters(counters: Counters) {
        (this.first as CountersObserver).onCounters(counters)
        (this.second as CountersObserver).onCounters(counters)
    }

    override fun execute(impl: IWorkManagerImpl, callback: IWorkManagerImplCallback) {
        RemoteWorkManagerClient.a(this.first as PeriodicWorkRequest, this.second as String, impl, callback)
    }

    override fun apply(input: Any?): Any? {
        when (this.kind) {
            4 -> {
                val database = input as SQLiteDatabase
                val eventStore = this.first as EventStore
                // The statement in second runs before the over-limit events are counted and
                // deleted. Counting must come before the delete, or the dropped counts would
                // always be zero.
                database.compileStatement(this.second as String).execute()
                val cursorOverMaxAttempt = database.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                    null
                )
                try {
                    while (cursorOverMaxAttempt.moveToNext()) {
                        val eventsCount = cursorOverMaxAttempt.getInt(0)
                        val beName = cursorOverMaxAttempt.getString(1)
                        // For example, 5 events with num_attempts >= 16 for transport "x" record 5
                        // drops as MAX_RETRIES_REACHED for "x". The delete below then removes
                        // them.
                        eventStore.recordDropped(eventsCount.toLong(), DropReason.MAX_RETRIES_REACHED, beName)
                    }
                } finally {
                    // The cursor is closed even if recordDropped throws.
                    cursorOverMaxAttempt.close()
                }
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
                return null
            }
            5 -> {
                val database = input as SQLiteDatabase
                val eventStore = this.first as EventStore
                val config = eventStore.config
                val batchSize = config.loadBatchSize
                val transportContext = this.second as TransportContext
                // The first load takes up to loadBatchSize events of the context's own priority.
                val events = eventStore.loadEvents(database, transportContext, batchSize)
                // Fill the remaining batch with events of the other priorities.
                for (level in Priority.values()) {
                    if (level != transportContext.priority) {
                        // The remaining room is recomputed for each level. For example, with
                        // loadBatchSize 100 and 60 events loaded, the next priority gets at most
                        // 40. The loop stops once the batch is full.
                        val remaining = config.loadBatchSize - events.size
                        if (remaining <= 0) {
                            break
                        }
                        events.addAll(eventStore.loadEvents(database, transportContext.withPriority(level), remaining))
                    }
                }
                val metadataById = HashMap<Long, MutableSet<EventMetadata>>()
                // This builds the id list for the metadata query. For example, ids 3, 7 and 9 give
                // "event_id IN (3,7,9)".
                val selection = StringBuilder("event_id IN (")
                for (i in 0 until events.size) {
                    selection.append((events[i] as PersistedEvent).id)
                    if (i < events.size - 1) {
                        selection.append(',')
                    }
                }
                selection.append(')')
                val cursor = database.query(
                    "event_metadata", arrayOf("event_id", "name", "value"),
                    selection.toString(), null, null, null, null
                )
                try {
                    while (cursor.moveToNext()) {
                        val eventId = cursor.getLong(0)
                        // Metadata rows are grouped by event id, so one query serves the whole
                        // batch.
                        var metadata = metadataById[eventId]
                        if (metadata == null) {
                            metadata = HashSet()
                            metadataById[eventId] = metadata
                        }
                        metadata.add(EventMetadata(cursor.getString(1), cursor.getString(2)))
                    }
                } finally {
                    cursor.close()
                }
                val iterator = events.listIterator()
                while (iterator.hasNext()) {
                    val persisted = iterator.next() as PersistedEvent
                    // Events with no metadata rows keep their original object.
                    if (!metadataById.containsKey(persisted.id)) {
                        continue
                    }
                    val builder = persisted.event.toBuilder()
                    val eventId = persisted.id
                    for (metadata in metadataById[eventId]!!) {
                        builder.addMetadata(metadata.name, metadata.value)
                    }
                    val event = builder.build()
                    // The event is replaced in place through the iterator, so the batch order is
                    // unchanged.
                    iterator.set(PersistedEvent(eventId, persisted.context, event))
                }
                return events
            }
            28 -> {
                // Kind 28 appends the impression in second to the stored list. It writes the new
                // list, and ImpressionWriter runs only after that write completes.
                val clearImpressionList = input as ImpressionList
                val mHandler = this.first as ImpressionStore
                val updateBuilder = ImpressionList.builderFrom(clearImpressionList)
                updateBuilder.add(this.second as Impression)
                val newClearImpressionList = updateBuilder.build() as ImpressionList
                val storage = mHandler.storage
                val call = StorageCall(5, storage, newClearImpressionList)
                return Completion(call, 1).andThen(ImpressionWriter(mHandler, newClearImpressionList, 0))
            }
            else -> {
                // This keeps every impression whose campaign id is not in the set in second, in
                // the original order. The cleared list is then written before ImpressionWriter
                // runs.
                val afterClearingImpressionList = input as ImpressionList
                val mHandler2 = this.first as ImpressionStore
                com.bumptech.glide.c.H("Existing impressions: " + afterClearingImpressionList.toString())
                val updateBuilder2 = ImpressionList.newBuilder()
                for (item in afterClearingImpressionList.impressions()) {
                    val impression = item as Impression
                    val campaignId = impression.campaignId()
                    if (!(this.second as HashSet<*>).contains(campaignId)) {
                        updateBuilder2.add(impression)
                    }
                }
                val cleared = updateBuilder2.build() as ImpressionList
                com.bumptech.glide.c.H("New cleared impression list: " + cleared.toString())
                val storage = mHandler2.storage
                val call = StorageCall(5, storage, cleared)
                return Completion(call, 1).andThen(ImpressionWriter(mHandler2, cleared, 1))
            }
        }
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return CoroutineAdapterKt.a(this.first as Deferred, this.second, completer)
    }

    /**
     * The input is ignored. The cache's current task is replaced under the cache's lock, so
     * readers that also lock the cache see either the old task or the new completed one. The same
     * container is returned.
     */
    override fun then(input: Any?): Task<Any?> {
        val cache = this.first as ConfigCache
        val thresholdContent = this.second as ConfigContainer
        synchronized(cache) {
            cache.current = Tasks.forResult(thresholdContent)
        }
        return Tasks.forResult<Any?>(thresholdContent)
    }

    override fun handleState(state: Any?, ex: Throwable?) {
        // x_2 carries the event. w_2 only signals that the listener is finished. Any other result
        // does nothing.
        val result = state as y_2?
        val isSuccess = result is x_2
        // The listener is held weakly. If it has been collected, nothing is delivered.
        val listenerRef: Reference<*> = this.first as WeakReference<*>
        if (isSuccess) {
            val event = (result as x_2).b as StateEvent
            val listener = listenerRef.get() as UpdateListener?
            if (listener != null) {
                if (event is ValueEvent) {
                    UpdateStatus.mode = 1
                    val items = ArrayList<Any?>()
                    items.add(event.value)
                    listener.onItems(items)
                } else if (event is EmptyEvent) {
                    (this.second as AppUpdater).refresh()
                }
            }
        } else if (result is w_2 && listenerRef.get() != null) {
            (listenerRef.get() as UpdateListener).onFinished()
        }
    }

    /**
     * Reads the stored value "stored_value_" + name. The cache is checked first and the store only
     * for misses. Load and parse errors go to the reporter instead of being thrown. An expired
     * value is deleted and gives null.
     */
    fun loadStoredValue(name: String): Any? {
        val container = this.first as Container
        val reporter = this.second as ErrorCollector
        val storedValues = container.valueStore as StoredValues
        val key = "stored_value_" + name
        val repositoryHolder = storedValues.repository
        val repository = repositoryHolder.value as JsonRepository
        val ids = com.bumptech.glide.c.F(key)
        val result: LoadResult
        if (!ids.isEmpty()) {
            // Every id starts as missing and cache hits are removed, so only ids not in the cache
            // are read from the store.
            val missing = ids.toMutableSet()
            val found = ArrayList<Any?>(ids.size)
            val cache = repository.cache
            for (id in ids) {
                val json = cache[id as String]
                if (json != null) {
                    found.add(json)
                    missing.remove(id)
                }
            }
            var loaded: List<*> = emptyList<Any?>()
            if (!missing.isEmpty()) {
                val loadErrors = ArrayList<Any?>()
                val store = repository.store
                val description = "Read raw jsons with ids: $missing"
                val failures = ArrayList<Any?>()
                // SQLException and IllegalStateException from the read are wrapped and collected.
                // In that case loaded stays empty and the lookup continues with the cache hits
                // only.
                try {
                    loaded = store.readByIds(missing)
                } catch (e: SQLException) {
                    failures.add(JsonStore.wrapError(store, e, description))
                } catch (e: IllegalStateException) {
                    failures.add(JsonStore.wrapError(store, e, description))
                }
                loadErrors.addAll(JsonRepository.collectErrors(failures))
                val partial = LoadResult(loaded, loadErrors)
                // Ids read from the store are put into the cache, so a later lookup for them skips
                // the store.
                for (item in loaded) {
                    val json = item as RawJson
                    cache[json.id] = json
                }
                // Cache hits come before ids just read, so the first item below prefers a cached
                // value.
                val merged = found + partial.items
                val partialErrors = partial.errors
                result = LoadResult(merged, partialErrors)
            } else {
                // Every id was cached, so no read happened. The still-empty loaded list serves as
                // the error list.
                result = LoadResult(found, loaded)
            }
        } else {
            result = LoadResult.EMPTY
        }
        for (error in result.errors) {
            reporter.report(error as RawJsonRepositoryException)
        }
        // Only the first item is used. Any further matches are ignored.
        val json = result.items.firstOrNull() as RawJson?
        val fallback: Any? = null
        var value: StoredValue?
        if (json != null) {
            val data = json.data
            if (data != null) {
                if (data.has("expiration_time")) {
                    val expirationTime = data.getLong("expiration_time")
                    // expiration_time is compared with System.currentTimeMillis() in milliseconds.
                    // A time equal to now already counts as expired. For example, expiration 1000
                    // and now 1000 deletes the value.
                    if (System.currentTimeMillis() >= expirationTime) {
                        // The stored value expired: delete it from the store and the cache.
                        val expiredRepository = repositoryHolder.value as JsonRepository
                        val matcher = KeyMatcher(key, 0)
                        val store = expiredRepository.store
                        val removed = LinkedHashSet<String>()
                        val delete = DeleteAction(store, matcher, removed, 1)
                        val statements = arrayOf<Statement>(SqlStatement(delete, 1))
                        val executor = store.executor as TransactionExecutor
                        // The delete runs with ABORT_TRANSACTION and collects the ids it matched
                        // in removed. Those ids are then dropped from the cache, so the expired
                        // value cannot come back from memory.
                        executor.execute(ExecutionPolicy.ABORT_TRANSACTION, *Arrays.copyOf(statements, 1))
                        JsonRepository.collectErrors(
                            executor.execute(ExecutionPolicy.SKIP_ELEMENT, SqlStatement(removed, 0)).errors
                        )
                        for (removedId in removed) {
                            expiredRepository.cache.remove(removedId)
                        }
                        value = null
                        // value was just set to null, so this always returns fallback.
                        return if (value != null) value.asVariable() else fallback
                    }
                }
                try {
                    // A missing "type" throws JSONException, as does a malformed value. Both cases
                    // are reported and give null, as does an unknown type.
                    val type = data.getString("type")
                    val storedType = StoredTypeConverter.fromString(type)
                    if (storedType != null) {
                        value = StoredValues.parseValue(data, storedType, name)
                    } else {
                        reporter.report(
                            StoredValueDeclarationException(
                                "Stored value '" + name + "' declaration failed because of unknown type '" + type + "'"
                            )
                        )
                        value = null
                    }
                } catch (e: JSONException) {
                    reporter.report(
                        StoredValueDeclarationException("Stored value '$name' declaration failed: ${e.message}", e)
                    )
                    value = null
                }
            } else {
                value = null
            }
        } else {
            value = null
        }
        return if (value != null) value.asVariable() else fallback
    }

    override fun displayMessage(onlyActivityMessage: InAppMessage, displayCallbacks: DisplayCallbacks) {
        val fiamManager = this.first as DisplayManager
        // Only one message is shown at a time. A trigger is also skipped while the display state
        // is suppressed. A skipped message is dropped, not queued.
        if (fiamManager.currentMessage == null && !fiamManager.state.suppressed) {
            fiamManager.currentMessage = onlyActivityMessage
            fiamManager.callbacks = displayCallbacks
            fiamManager.show(this.second as Activity)
        } else {
            DisplayLog.info("Active FIAM exists. Skipping trigger")
        }
    }

    override fun create(holder: Container): Any? {
        when (this.kind) {
            6 -> {
                val context = holder.get(Context::class.java) as Context
                val value: String
                // Any field that cannot be read becomes "", so the NamedValue named by first is
                // always produced.
                when ((this.second as ValueKind).kind) {
                    2 -> {
                        val applicationInfo = context.applicationInfo
                        value = if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
                    }
                    3 -> {
                        val applicationInfo = context.applicationInfo
                        value = if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
                    }
                    4 -> {
                        // Features are checked in order: television, watch, automotive, embedded.
                        // The first match wins, and a device with none of them gives "".
                        value = if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                            "tv"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                            "watch"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                            "auto"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.embedded")) {
                            "embedded"
                        } else {
                            ""
                        }
                    }
                    else -> {
                        val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                        // A null installer package name gives "".
                        value = if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
                    }
                }
                return NamedValue(this.first as String, value)
            }
            else -> {
                val sectionName = this.first as String
                val component = this.second as Component
                try {
                    Trace.beginSection(sectionName)
                    return component.factory.create(holder)
                } finally {
                    // The trace section is ended in finally, so a throwing factory still closes
                    // it.
                    Trace.endSection()
                }
            }
        }
    }

    override fun onUserEarnedReward(item: RewardItem) {
        when (this.kind) {
            23 -> GoogleAdManagerMediationAdapter.a(this.first as GoogleAdManagerMediationAdapter, this.second as String, item)
            else -> GoogleMediationAdapter.a(this.first as GoogleMediationAdapter, this.second as String, item)
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        var activity: Activity? = null
        var handled = false
        when (this.kind) {
            14 -> {
                val premiumPreference = this.first as PremiumPreference
                // When b() is true the click is reported as handled even if the context is not an
                // Activity and nothing is opened.
                if (!premiumPreference.b()) {
                    val listener = premiumPreference.e
                    if (listener != null) {
                        handled = listener.onPreferenceClick(preference)
                    }
                } else {
                    val context = this.second as Context
                    if (context is Activity) {
                        val helper = HelperAccess.get()
                        val source = Source.PREFERENCE
                        val key = premiumPreference.key
                        val label = source.toString() + "_" + key
                        helper.G.A(context, label)
                    }
                    // The click is reported as handled even when the context is not an Activity.
                    handled = true
                }
                return handled
            }
            16 -> {
                val title = (this.first as OpenSettingsPreference).c
                val options = SettingsOptions(
                    null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, true, title
                )
                val context = this.second as Context
                val intent = Intent(context, PHSettingsActivity::class.java)
                intent.putExtras(options.toBundle())
                context.startActivity(intent)
                return true
            }
            17 -> {
                HelperAccess.get()
                val supportPreference = this.second as PremiumSupportPreference
                val email = supportPreference.f
                val vipEmail = supportPreference.g
                val context = this.first as Context
                // A context that is not an Activity opens nothing, but the click still counts as
                // handled.
                if (context is Activity) {
                    activity = context
                }
                if (activity != null) {
                    HelperAccess.get().E.r(activity, email, vipEmail)
                }
                return true
            }
            else -> {
                val currentTimeMillis = System.currentTimeMillis()
                val safeClickPreference = this.first as SafeClickPreference
                // Clicks within 1500 ms of the last accepted click are denied and return false.
                // The timestamp moves only on accepted clicks, so rapid taps do not extend the
                // lockout. For example, with the last click at 10,000, a click at 11,000 is denied
                // and one at 11,500 is accepted.
                if (currentTimeMillis - safeClickPreference.b >= 1500L) {
                    safeClickPreference.b = System.currentTimeMillis()
                    AppLog.tree.debug("Preference click interval is ok, click allowed & lastClickTime updated.")
                    // The wrapped listener receives safeClickPreference, not the clicked
                    // preference argument.
                    handled = (this.second as Preference.OnPreferenceClickListener).onPreferenceClick(safeClickPreference)
                } else {
                    AppLog.tree.debug("Preference click is less than 1 seconds from the last click. Click denied.")
                }
                return handled
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (this.kind) {
            8 -> {
                val fetchHandler = this.first as FetchHandler
                val fetchTime = this.second as Date
                // Success stores the status and the fetch time together under metadata.lock.
                // Failures store only a status, which differs for throttling and other errors. A
                // failed task with no exception writes nothing. The task itself is returned, so
                // later steps see its original result.
                if (task.isSuccessful) {
                    val metadata = fetchHandler.metadata
                    synchronized(metadata.lock) {
                        metadata.prefs.edit().putInt("last_fetch_status", -1)
                            .putLong("last_fetch_time_in_millis", fetchTime.time).apply()
                    }
                } else {
                    val exception = task.exception
                    if (exception != null) {
                        if (exception is FirebaseRemoteConfigFetchThrottledException) {
                            val metadata = fetchHandler.metadata
                            synchronized(metadata.lock) {
                                metadata.prefs.edit().putInt("last_fetch_status", 2).apply()
                            }
                        } else {
                            val metadata = fetchHandler.metadata
                            synchronized(metadata.lock) {
                                metadata.prefs.edit().putInt("last_fetch_status", 1).apply()
                            }
                        }
                    }
                }
                return task
            }
            9 -> {
                val customHeaders = this.second as HashMap<*, *>
                return (this.first as FetchHandler).fetch(task, 0L, customHeaders)
            }
            else -> {
                val connectionTask = this.second as Task<*>
                val urlConnectionManager = this.first as RealtimeClient
                val clock = urlConnectionManager.clock
                var httpURLConnectionInputStream: InputStream? = null
                var httpURLConnectionErrorStream: InputStream? = null
                var responseCode: Int? = null
                try {
                    // A failed connection task becomes an IOException, so it takes the same path
                    // as a stream error.
                    if (!connectionTask.isSuccessful) {
                        throw IOException(connectionTask.exception)
                    }
                    urlConnectionManager.connection = connectionTask.result as HttpURLConnection
                    responseCode = urlConnectionManager.connection.responseCode
                    httpURLConnectionInputStream = urlConnectionManager.connection.inputStream
                    httpURLConnectionErrorStream = urlConnectionManager.connection.errorStream
                    // Only a 200 response resets the retry count to 8, clears the backoff and
                    // starts listening on the connection.
                    if (responseCode == 200) {
                        synchronized(urlConnectionManager) {
                            urlConnectionManager.retriesRemaining = 8
                        }
                        urlConnectionManager.metadata.setRealtimeBackoff(0, ConfigMetadata.NO_BACKOFF)
                        urlConnectionManager.listener = urlConnectionManager.createListener(urlConnectionManager.connection)
                        urlConnectionManager.listener.listen()
                    }
                } catch (exception: IOException) {
                    // In the background the retry count is reset to 8 and nothing is logged.
                    if (urlConnectionManager.inBackground) {
                        synchronized(urlConnectionManager) {
                            urlConnectionManager.retriesRemaining = 8
                        }
                    } else {
                        Log.d(
                            "FirebaseRemoteConfig",
                            "Exception connecting to real-time RC backend. Retrying the connection...",
                            exception
                        )
                    }
                } finally {
                    // Streams are closed and connecting is cleared on every path, including
                    // exceptions not caught above.
                    urlConnectionManager.closeStreams(httpURLConnectionInputStream, httpURLConnectionErrorStream)
                    synchronized(urlConnectionManager) {
                        urlConnectionManager.connecting = false
                    }
                    var shouldRetry = true
                    // Retrying stops in the background or when the response code is not retryable.
                    // A null response code means no response was received, which keeps shouldRetry
                    // true.
                    if (urlConnectionManager.inBackground || responseCode != null && !RealtimeClient.isRetryable(responseCode)) {
                        shouldRetry = false
                    }
                    if (shouldRetry) {
                        urlConnectionManager.updateBackoff(Date(clock.currentTimeMillis()))
                    }
                    if (!shouldRetry && responseCode != null && responseCode != 200) {
                        val message = String.format(
                            "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                            responseCode
                        )
                        // For 403 the detail is read from the error stream. Other codes use the
                        // formatted message.
                        val detail = if (responseCode == 403) {
                            RealtimeClient.readErrorMessage(urlConnectionManager.connection.errorStream)
                        } else {
                            message
                        }
                        val code = FirebaseRemoteConfigException.Code.UNKNOWN
                        urlConnectionManager.reportError(FirebaseRemoteConfigServerException(responseCode, detail, code))
                    } else {
                        urlConnectionManager.retry()
                    }
                }
                // The connection and listener are cleared after every attempt, so the next attempt
                // starts without them.
                urlConnectionManager.connection = null
                urlConnectionManager.listener = null
                return Tasks.forResult<Any?>(null)
            }
        }
    }

    override fun run() {
        when (this.kind) {
            26 -> {
                (this.first as CampaignCache).cached = this.second as CampaignsResponse
            }
            else -> {
                val holder = this.first as MessageHolder
                val logger = holder.logger as MetricsLogger
                val message = holder.message as InAppMessage
                // Test campaigns skip both the dismissal listener and the fiam_dismiss event.
                if (!message.campaign.isTest) {
                    val task = (logger.installations as com.google.firebase.installations.a_2).c()
                    val listener = SuccessListener(logger, message, this.second as Dismissal, 14)
                    task.addOnSuccessListener(logger.executor, listener)
                    logger.logEvent(message, "fiam_dismiss", false)
                }
                val iterator = logger.registry.listeners.values.iterator()
                if (iterator.hasNext()) {
                    throw androidx.viewpager.widget.a_2.h(iterator)
                }
            }
        }
    }
}
