/*
 * Holds one mutable static string, tag, that any class can read or set.
 */
package app.subscription;

public abstract class AppConstants {
    public static String tag;
}
