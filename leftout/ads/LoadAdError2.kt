/*
 * Load failure error with code 1 and a default message when null.
 */
package ads

import errors.AdError2

data class LoadAdError2(val error: String?) : AdError2(error ?: "Failed to load AD", 1) {
    override fun toString(): String = "LoadAdError(error=$error)"
}
