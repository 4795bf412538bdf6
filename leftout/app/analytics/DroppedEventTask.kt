/*
 * Records dropped-event counts, schedules upload times, forwards review and config callbacks, all
 * through one class that implements five callback interfaces. Each constructor fills number, first
 * and second, and each entry point casts those fields back to the types it expects. An entry point
 * called on an instance built for a different purpose fails with a ClassCastException.
 */
package app.analytics

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.yandex.mobile.ads.impl.ed
import com.yandex.mobile.ads.impl.nr0
import com.yandex.mobile.ads.impl.zy

import events.DropReason
import fetch.ConfigFetcher
import guard.GuardedAction
import persistence.CursorFunction
import persistence.DatabaseFunction
import persistence.ScheduleUpdate
import persistence.SqlEventStore
import rating.CameraListener
import rating.NetworkRouteLoader
import rating.PermissionResultCallback
import rating.RateManager
import transport.Destination

import java.util.HashMap

/**
 * Shared callback holder; which callback is used depends on the constructor
 * and on what [first] and [second] hold.
 */
class DroppedEventTask : GuardedAction<Any?>, DatabaseFunction<Any?, Any?>, Continuation<Any?, Any?>,
    OnCompleteListener<Any?>, nr0.a_2<Any?> {

    // Start time, delay, interval or count, depending on the callback in use
    @JvmField val number: Long
    @JvmField val first: Any?
    @JvmField val second: Any?

    constructor(number: Long, callback: PermissionResultCallback, rateManager: RateManager) {
        // Matches onComplete, which compares number with System.currentTimeMillis(), so number is
        // a start time in milliseconds here.
        this.number = number
        first = callback
        second = rateManager
    }

    /**
     * Matches then, which hands number and the headers map to ConfigFetcher.fetch.
     */
    constructor(fetcher: ConfigFetcher, number: Long, headers: HashMap<*, *>) {
        first = fetcher
        this.number = number
        second = headers
    }

    /**
     * General form: for apply, first is a log source String, second a DropReason and number the
     * count to add; for execute, first is an UploadScheduler, second a Destination and number a
     * delay.
     */
    constructor(first: Any?, second: Any?, number: Long) {
        this.first = first
        this.second = second
        this.number = number
    }

    override fun apply(o: Any?): Any? {
        val database = o as SQLiteDatabase
        val reason = second as DropReason
        val logSource = first as String
        // The lookup result is cast to Boolean and decides between inserting a new row and
        // incrementing the existing one for this source and reason pair.
        val exists = SqlEventStore.useCursor(
            database.rawQuery(
                "SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?",
                arrayOf(logSource, Integer.toString(reason.number))
            ),
            CursorFunction(0)
        ) as Boolean
        // The first drop for a pair inserts number as the count, for example 3. A later drop of 2
        // goes through the UPDATE and raises it to 5.
        if (!exists) {
            val values = ContentValues()
            values.put("log_source", logSource)
            values.put("reason", reason.number)
            values.put("events_dropped_count", number)
            database.insert("log_event_dropped", null, values)
        } else {
            // number is a Long, so it enters the SQL as a numeric literal. Source and reason are
            // bound as arguments.
            database.execSQL(
                "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + number +
                    " WHERE log_source = ? AND reason = ?",
                arrayOf(logSource, Integer.toString(reason.number))
            )
        }
        return null
    }

    override fun execute(): Any? {
        val scheduler = first as UploadScheduler
        // With currentTime 1000 and number 500 the scheduled time is 1500, in the clock's units.
        val time = scheduler.clock.currentTime() + number
        val store = scheduler.eventStore as SqlEventStore
        val destination = second as Destination
        store.runInTransaction(ScheduleUpdate(time, destination))
        return null
    }

    override fun invoke(o: Any?) {
        val ad = o as ed
        // All three fields and the argument are passed to zy.g unchanged.
        zy.g(first as ed.a_2, second, number, ad)
    }

    override fun onComplete(task: Task<Any?>) {
        // A review flow that stayed open longer than two seconds counts as an in-app review
        val result = if (System.currentTimeMillis() - number > 2000L) NetworkRouteLoader.IN_APP_REVIEW else NetworkRouteLoader.NONE
        (first as PermissionResultCallback).onResult(result)
        // The counter goes up on every completion, whatever result was reported. A missing key
        // reads as 0, so the first completion stores 1.
        val sharedPrefs = ((second as RateManager).settings.value as CameraListener).storage.preferences
        val count = sharedPrefs.getInt("rate_ui_count", 0) + 1
        val editor = sharedPrefs.edit()
        editor.putInt("rate_ui_count", count)
        editor.apply()
    }

    override fun then(task: Task<Any?>): Any? {
        val headers = second as HashMap<*, *>
        // Returns the fetch result so the task continuation can chain on it.
        return (first as ConfigFetcher).fetch(task, number, headers)
    }
}
