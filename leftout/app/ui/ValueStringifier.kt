/*
 * Turns bound values into strings for ValueBinder. The type code decides the cast.
 */
package app.ui

import preview.FragmentPreviewBinding
import providers.PreferencesProvider

class ValueStringifier(
    preferencesProvider: PreferencesProvider,
    stringStore: FragmentPreviewBinding,
    @JvmField val type: Int
) : ValueBinder(preferencesProvider, stringStore) {

    // 0: boolean, 1: long, otherwise the value is already a string
    override fun toStringValue(value: Any): String {
        when (type) {
            0 -> return (value as Boolean).toString()
            // Any Number is truncated to a long first, so 2.7 becomes "2".
            1 -> return (value as Number).toLong().toString()
            else -> return value as String
        }
    }
}
