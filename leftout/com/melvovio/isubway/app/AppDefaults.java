/*
 * Builds one Options instance when the class loads and publishes it under both constants, so
 * changes made through either name are seen through the other.
 */
package com.melvovio.isubway.app;

import config.Options;

public abstract class AppDefaults {
    public static final Options DEFAULT_OPTIONS;
    public static final Options SHARED_OPTIONS;

    static {
        Options options = new Options();
        DEFAULT_OPTIONS = options;
        SHARED_OPTIONS = options;
    }
}
