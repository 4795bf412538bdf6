/*
 * Four ad format constants, plus one entry list computed from values() once at class load.
 */
package ads;

import enums.EntryList;

public enum AdFormat {
   INTERSTITIAL,
   BANNER,
   NATIVE,
   REWARDED;

   private static final EntryList ENTRIES = com.zipoapps.premiumhelper.util.l_2.j(values());

   public static EntryList getEntries() {
      return ENTRIES;
   }
}
