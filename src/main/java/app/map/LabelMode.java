package app.map;

import app.enums.EnumEntryList;

/**
 * Marker label options; entries is built once from values() at class load.
 */
public enum LabelMode {
    ADD_TEXT,
    NO_TEXT;

    private static final EnumEntryList entries = com.zipoapps.premiumhelper.util.l_2.j(values());

    public static EnumEntryList getEntries() {
        return entries;
    }
}
