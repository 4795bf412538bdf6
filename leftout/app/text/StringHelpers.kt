// Cut from src/main/java/app/text/StringHelpers.kt: outlined helpers of library code (Firebase Perf
// timer, DivKit JSON source, XML element types, value holders) that no code calls.
import app.expression.JsonSource
import app.json.JsonUtils
import app.support.XmlElementType
import app.task.TaskCallback
import app.values.ObjectHolder
import com.google.firebase.perf.util.Timer
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.Attributes

/**
 * The duration is reported before the dispatcher is notified.
 */
fun reportElapsed(timer: Timer, completionMetric: TaskCallback, taskDispatcher: TaskCallback) {
    completionMetric.onDuration(timer.c())
    TaskHelper.notify(taskDispatcher)
}

fun checkAndGet(source: JsonSource, contentKey: String, json: JSONObject, key: String): Boolean = source.check()

/**
 * The result depends on the enum's declaration order, so reordering XmlElementType changes every
 * stored ordinal.
 */
fun attributeOrdinal(attributes: Attributes, index: Int): Int = XmlElementType.fromString(attributes.getLocalName(index)).ordinal

@Throws(JSONException::class)
fun serializeJson(source: JsonSource, dataToken: String, extraJson: JSONObject, primaryJson: String, originalJson: JSONObject): String =
    JsonUtils.toJsonString(originalJson)

fun concatObject(prefix: String, item: ObjectHolder): String = StringBuilder(prefix).append(item).toString()

