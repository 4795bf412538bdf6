// Stand-in for Google Play services maps (com.google.android.gms.maps.MapsInitializer): there is no map
// renderer here; the requested renderer is reported back as the one in use.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) callback.onMapsSdkInitialized(preferredRenderer);
        return 0;
    }
}
