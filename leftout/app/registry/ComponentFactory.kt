/*
 * Gathers many callback interfaces in one class, where an integer index picks the behaviour of
 * apply, create and then, and the other callbacks ignore it. apply turns a Cursor into a row check
 * or a list of EventContext records, or serialises a CustomItemAnimator. create returns components
 * from the Firebase registrars. It also builds an AgentPublisher over a registry shared through
 * VersionRegistry.instance. The secondary constructor pins the index to 28.
 */
package app.registry

import android.database.Cursor
import android.os.Bundle
import android.util.Base64

import androidx.fragment.app.FragmentResultListener

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity

import components.ComponentCreator
import components.LiveDataObserver

import concurrent.MainThreadExecutor

import container.FragmentPreviewBinding

import diagnostics.ErrorReporter

import encoding.PriorityMapping

import layoutext.LayoutCallback

import listeners.FailureListener

import platforminfo.AgentPublisher
import platforminfo.VersionEntry
import platforminfo.VersionRegistry

import proto.CustomItemAnimator

import setup.SetupOwner

import startup.Completer
import startup.Result

import transport.EventContext

import widget.MaxWidthProvider
import widget.WidthDefaults

import java.util.concurrent.ScheduledExecutorService

class ComponentFactory(@JvmField val factory: Int) : ResultFunction, FailureListener, ComponentCreator, SuccessContinuation<Any?, Void?>, MaxWidthProvider, LayoutCallback, Completer, FragmentResultListener, OnSuccessListener<Any?> {

    /**
     * The owner is discarded, and index 28 reaches the else branch of apply, create and then.
     */
    constructor(owner: SetupOwner) : this(28)

    override fun onInitialized(result: Result) {
    }

    /**
     * Index 0 answers whether the cursor has rows and index 1 maps every remaining row, while all
     * other indexes expect a CustomItemAnimator.
     */
    override fun apply(database: Any?): Any?{
        when (this.factory) {
            0 -> {
                // A null cursor throws through the !! below, for both cursor branches.
                val extra = database as Cursor?
                return extra!!.getCount() > 0
            }

            1 -> {
                val extra = database as Cursor?
                val arrayList = ArrayList<Any?>()
                // moveToNext starts from the cursor's current position, so rows already passed are
                // skipped, and an empty cursor gives an empty list.
                while (extra!!.moveToNext()) {
                    val builder = EventContext.builder()
                    // Column 1 must be non-null, and one null backend name aborts the whole
                    // conversion rather than skipping that row.
                    val nonNull = extra.getString(1) ?: throw NullPointerException("Null backendName")
                    builder.backendName = nonNull
                    builder.priority = PriorityMapping.toPriority(extra.getInt(2))
                    val string = extra.getString(3)
                    // Column 3 holds Base64 text decoded with flag 0, which is Base64.DEFAULT, and
                    // a null column leaves extras null.
                    builder.extras = if (string == null) null else Base64.decode(string, 0)
                    arrayList.add(builder.build())
                }
                return arrayList
            }

            else -> {
                return (database as CustomItemAnimator).toByteArray()
            }
        }
    }

    override fun onFailure(e: java.lang.Exception) {
        // Only loads the reporter class; the value is not used.
        ErrorReporter.level
    }

    override fun create(container: FragmentPreviewBinding): Any? {
        // Each factory index builds one registered component.
        when (this.factory) {
            // Indexes without a branch, including 0 through 6 and 28, fall through to
            // TransportRegistrar.a.
            7 -> return AbtRegistrar.a(container)
            8 -> {
                // Collects every VersionEntry registered in the container for the publisher.
                val versions = container.getAll(
                    LiveDataObserver.of(
                        VersionEntry::class.java
                    )
                )
                // Lazily created shared registry, guarded by double-checked locking.
                var registry = VersionRegistry.instance
                if (registry == null) {
                    synchronized(VersionRegistry::class.java) {
                        // Re-reading inside the lock stops two threads that both saw null from
                        // each creating a registry.
                        registry = VersionRegistry.instance
                        if (registry == null) {
                            registry = VersionRegistry(0)
                            VersionRegistry.instance = registry
                        }
                    }
                }
                return AgentPublisher(
                    versions, registry
                )
            }

            16 -> return ExecutorsRegistrar.a.get() as ScheduledExecutorService
            17 -> return ExecutorsRegistrar.c.get() as ScheduledExecutorService
            18 -> return ExecutorsRegistrar.b.get() as ScheduledExecutorService
            19 -> {
                // The field is read only for that side effect, and the returned executor is always
                // the MainThreadExecutor singleton.
                ExecutorsRegistrar.a
                return MainThreadExecutor.INSTANCE
            }

            22 -> return FirebaseSessionsRegistrar.b(container)
            23 -> return FirebaseSessionsRegistrar.a(container)
            24 -> return TransportRegistrar.c(container)
            25 -> return TransportRegistrar.b(container)
            else -> return TransportRegistrar.a(container)
        }
    }

    override fun getMaxWidth(): Int {
        // Only loads the defaults class; the width is unlimited.
        WidthDefaults.noLimit
        return Int.MAX_VALUE
    }

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // Both the key and the exact RESULT value must match, and getInt returns 0 for a missing
        // key, so a bundle without RESULT never matches.
        if (requestKey == "REQUEST_ACCOUNT_DELETE" && bundle.getInt("RESULT") == 13627834) {
            // The field value is read and discarded.
            PHSettingsActivity.d
        }
    }

    /**
     * A null id still logs, because concatenation renders it as the text "null".
     */
    override fun onSuccess(data: Any?) {
        com.bumptech.glide.c.I(
            "Starting InAppMessaging runtime with Installation ID " + (data as String?)
        )
    }

    /**
     * Every index returns an already completed task with a null result, and the incoming value is
     * ignored.
     */
    override fun then(extra: Any?): Task<Void?> {
        when (this.factory) {
            9 -> return Tasks.forResult<Void?>(null)
            10 -> return Tasks.forResult<Void?>(null)
            else -> return Tasks.forResult<Void?>(null)
        }
    }
}
