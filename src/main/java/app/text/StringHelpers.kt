/*
 * Top-level helpers, exposed to Java under the class name StringHelpers, that join strings and
 * numbers with StringBuilder, do small arithmetic, fill a map or log. Functions that take a
 * builder append to the caller's builder and return its whole contents, so repeated calls build up
 * one string. Functions that return a StringBuilder let the caller keep appending.
 */
@file:JvmName("StringHelpers")

package app.text

import app.subscription.Logger

import android.net.Uri
import java.util.HashMap

/**
 * Int addition wraps on overflow, so Int.MAX_VALUE plus 1 reaches action as Int.MIN_VALUE.
 */
fun callWithSum(a: Int, b: Int, action: (Int) -> Any?) {
    action.invoke(a + b)
}

/**
 * Existing keys are overwritten, and if nameKey equals textKey the entry ends up holding endIndex.
 */
fun putTwoEntries(startIndex: Int, paramMap: HashMap<String, Int>, nameKey: String, endIndex: Int, textKey: String) {
    paramMap[nameKey] = startIndex
    paramMap[textKey] = endIndex
}

/**
 * a is in radians; for example a = π/2, b = 3 and value = 1 gives 4.0.
 */
fun sinScaleOffset(a: Double, b: Double, value: Double): Double = Math.sin(a) * b + value

/**
 * For example, scale 5, base 3, value 2 and n 1 gives (5 - 3) * 2 + 1 = 5.
 */
fun scaleOffset(scale: Float, base: Float, value: Float, n: Float): Float = (scale - base) * value + n

/**
 * Integer division truncates toward zero before i is added: (7 - 0) / 2 + 1 = 4, and -7 / 2 is -3.
 * A zero xd throws ArithmeticException.
 */
fun divideOffset(a: Int, d: Int, xd: Int, i: Int): Int = (a - d) / xd + i

/**
 * Returns the builder's full contents, not just the appended character.
 */
fun appendCharAndGet(charDef: Char, lastName: String, stringBuilder: StringBuilder): String {
    stringBuilder.append(charDef)
    return stringBuilder.toString()
}

fun appendDifference(startIndex: Int, endIndex: Int, stringBuilder: StringBuilder): String {
    // The difference is appended in decimal; startIndex 3 and endIndex 8 appends "-5".
    stringBuilder.append(startIndex - endIndex)
    return stringBuilder.toString()
}

fun concatWithInt(chars: Int, text: String): String = StringBuilder(text).append(chars).toString()

/**
 * For example, (5, "a", "b") gives "a5b".
 */
fun concatIntBetween(chars: Int, text1: String, text2: String): String = StringBuilder(text1).append(chars).append(text2).toString()

/**
 * CallbackAdapter uses this to log insets: top 24 and bottom 48 give
 * "setOnApplyWindowInsetsListener [24] [48]".
 */
fun concatFiveParts(prefix: String, startDescription: Int, text1: String, endIndex: Int, text2: String): String =
    StringBuilder(prefix).append(startDescription).append(text1).append(endIndex).append(text2).toString()

fun concatLong(token: String, duration: Long): String = StringBuilder(token).append(duration).toString()

/**
 * The Uri is appended through its toString form.
 */
fun concatUri(startTime: String, uri: Uri): String = StringBuilder(startTime).append(uri).toString()

fun concatTwo(a: String, b: String): String = StringBuilder(a).append(b).toString()

fun concatThree(a: String, b: String, c: String): String = StringBuilder(a).append(b).append(c).toString()

fun appendIntChar(stringBuilder: StringBuilder, chars: Int, text: Char): String {
    stringBuilder.append(chars); stringBuilder.append(text)
    return stringBuilder.toString()
}

fun appendLongChar(stringBuilder: StringBuilder, duration: Long, text: Char): String {
    stringBuilder.append(duration); stringBuilder.append(text)
    return stringBuilder.toString()
}

fun appendLongString(stringBuilder: StringBuilder, duration: Long, text: String): String {
    stringBuilder.append(duration); stringBuilder.append(text)
    return stringBuilder.toString()
}

/**
 * The boolean is appended as "true" or "false".
 */
fun appendBooleanString(stringBuilder: StringBuilder, paramBoolean: Boolean, text: String): String {
    stringBuilder.append(paramBoolean); stringBuilder.append(text)
    return stringBuilder.toString()
}

fun newBuilderIntString(chars: Int, text1: String, text2: String): StringBuilder =
    StringBuilder(text1).append(chars).append(text2)

/**
 * Returns a new builder holding only suffix.
 */
fun checkedAppendWithCallback(sourceText: CharSequence, description: String, callback: Function1<*, *>, text1: String, suffix: CharSequence): StringBuilder =
    StringBuilder().append(suffix)

fun checkedAppendWithProvider(sourceText: CharSequence, description: String, provider: Function2<*, *, *>, text1: String, suffix: CharSequence): StringBuilder =
    StringBuilder().append(suffix)

fun checkedAppendBoth(sourceText: CharSequence, hint: String, suffix1: CharSequence, suffix2: String, suffix3: CharSequence): StringBuilder =
    StringBuilder().append(suffix3)

/**
 * For example, ("a", 1, "b", 2, "c") gives a builder holding "a1b2c".
 */
fun buildMixedFive(now: String, chars: Int, toolbarTitle: String, chars2: Int, text2: String): StringBuilder =
    StringBuilder(now).append(chars).append(toolbarTitle).append(chars2).append(text2)

fun buildTwoBuilder(toolbarTitle: String, text2: String): StringBuilder = StringBuilder().append(toolbarTitle).append(text2)

fun buildThreeBuilder(toolbarTitle: String, text: String, text2: String): StringBuilder =
    StringBuilder(toolbarTitle).append(text).append(text2)

/** Logs the three parts joined, at debug level under tag. */
fun logJoined(prefix: String, value: String?, suffix: String, tag: String) {
    // A null value appears as the text "null" in the logged message.
    Logger.debug(tag, prefix + value + suffix)
}
