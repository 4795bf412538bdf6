/*
 * Two label modes, with or without text; entries is an immutable Kotlin EnumEntries list built
 * once from values().
 */
package app.map;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LabelMode {
    ADD_TEXT,
    NO_TEXT;

    private static final EnumEntries<LabelMode> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LabelMode> getEntries() {
        return entries;
    }
}
