package app.appinfo;

import android.content.Context;

import java.lang.ref.WeakReference;

/** What the app reports about itself to its own services: its name and the device type. */
public final class AppInfo {
    private static AppInfo instance;

    public WeakReference<Context> contextRef;
    public String label;
    public String deviceType;

    public static synchronized AppInfo getInstance() {
        if (instance == null) instance = new AppInfo();
        return instance;
    }
}
