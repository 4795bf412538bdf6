package app.maps;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import app.subscription.Logger;

/** Logs which map renderer the maps SDK chose at start-up. */
public final class RendererCallback implements OnMapsSdkInitializedCallback {
    public static final RendererCallback instance = new RendererCallback();

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only LATEST and LEGACY are logged. Any other value is ignored.
        switch (renderer) {
            case LATEST:
                Logger.debug("o", "The latest version of the map renderer is used.");
                break;
            case LEGACY:
                Logger.debug("o", "The legacy version of the map renderer is used.");
                break;
        }
    }
}
