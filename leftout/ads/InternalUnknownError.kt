/*
 * Ad error with code 1, whose message defaults when none is given.
 */
package ads

import errors.AdError2

data class InternalUnknownError(val error: String?) : AdError2(error ?: "Internal Unknown", 1) {
    override fun toString(): String = "InternalUnknown(error=$error)"
}
