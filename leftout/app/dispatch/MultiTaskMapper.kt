/*
 * Maps one untyped argument to a result, and the integer kind fixed at construction picks the
 * branch, so one class serves many different callbacks. Each branch casts the argument to the type
 * it expects, so a value of another type throws ClassCastException. Most branches forward to a
 * helper and return its result, or return Unit or a Boolean. Kinds 17 and above all go to the last
 * branch.
 */
package app.dispatch

import android.app.Activity
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.work.multiprocess.RemoteWorkManager
import app.context.ContextElement
import app.descriptors.DescriptorBuilder
import app.errors.ErrorReporter
import app.helpers.CardHelper
import app.jobs.ValueFactory
import app.jsonoutput.StringQuoting
import app.logging.AppLogger
import app.map.MarkerTagAction
import app.provider.DeferredDescriptor
import app.provider.ListItem
import app.reflect.ClassDescriptor
import app.sequence.ElementSequence
import app.serializers.ClassChecks
import app.sessionconfig.SessionConfigs
import app.tasks.TaskHandle
import app.ui.AppLog
import com.melvovio.isubway.subscription.SubscriptionActivity
import com.zipoapps.premiumhelper.toto.TotoApiResponse
import com.zipoapps.premiumhelper.toto.TotoServiceRepository
import com.zipoapps.premiumhelper.util.FailedResult
import com.zipoapps.premiumhelper.util.OperationResult

/** Single-argument callbacks of several call sites; [kind] selects the body. */
class MultiTaskMapper(@JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        // Kind 0 looks up a serializer for the descriptor. If none is found and the class is an
        // interface, the result is a MapDownloadListener wrapping the descriptor; for any other
        // class it is null.
        0 -> { val dh = arg as ClassDescriptor; MarkerTagAction.findSerializer(dh) ?: if (ClassChecks.isInterface(dh)) MapDownloadListener(dh) else null }
        1 -> {
            val dh = arg as ClassDescriptor
            val serializer: Serializer? = MarkerTagAction.findSerializer(dh) ?: if (ClassChecks.isInterface(dh)) MapDownloadListener(dh) else null
            // Kind 1 does the same lookup as kind 0, but passes a found serializer through
            // CardHelper.nullable; a null result stays null.
            if (serializer != null) CardHelper.nullable(serializer) else null
        }
        2 -> {
            val builder = arg as DescriptorBuilder
            // The five elements are registered in this order, and each descriptor is deferred and
            // built from ValueFactory kinds 2 to 6 in turn.
            DescriptorBuilder.element(builder, "JsonPrimitive", DeferredDescriptor(ValueFactory(2)))
            DescriptorBuilder.element(builder, "JsonNull", DeferredDescriptor(ValueFactory(3)))
            DescriptorBuilder.element(builder, "JsonLiteral", DeferredDescriptor(ValueFactory(4)))
            DescriptorBuilder.element(builder, "JsonObject", DeferredDescriptor(ValueFactory(5)))
            DescriptorBuilder.element(builder, "JsonArray", DeferredDescriptor(ValueFactory(6)))
            Unit
        }
        3 -> {
            val entry = arg as Map.Entry<*, *>
            val key = entry.key as String
            val value = entry.value as ListItem?
            val builder = StringBuilder()
            // The key is written by appendQuoted, then a colon, then the value's toString. A null
            // value appends the text null, so a null entry value gives the quoted key followed by
            // :null.
            StringQuoting.appendQuoted(builder, key)
            builder.append(':').append(value).toString()
        }
        4 -> {
            val list = arg as List<*>
            // requestCode is read and not used; the list itself is returned.
            SubscriptionActivity.requestCode
            list
        }
        5 -> arg as String
        6 -> {
            val exception = arg as CorruptionException
            // A corrupted store is not fatal: the exception is logged as a warning and
            // SessionConfigs.DEFAULT is returned as the replacement value.
            Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", exception)
            SessionConfigs.DEFAULT
        }
        7 -> { val activity = arg as Activity; AppLog.handle(activity); Unit }
        8 -> TotoServiceRepository.onError(arg as Throwable)
        9 -> TotoServiceRepository.onResponse(arg as TotoApiResponse)
        // Kind 10 logs the throwable and reports it handled with true. Kind 12 does the same
        // through ErrorReporter, but a Throwable that is not an Exception fails its cast.
        10 -> { val e = arg as Throwable; AppLogger.tree.error(e); true }
        // True for every result except a FailedResult.
        11 -> (arg as OperationResult) !is FailedResult
        12 -> { val e = arg as Throwable; ErrorReporter.handler.invoke(e as Exception); true }
        13 -> (arg as ElementSequence).iterator()
        14 -> arg == null
        // Gives the element only when it is a TaskHandle; for other elements and for null it gives
        // null.
        15 -> (arg as ContextElement?) as? TaskHandle
        16 -> arg
        else -> { (arg as RemoteWorkManager).cancelAllWorkByTag("InitWorker"); Unit }
    }
}
