// Stand-in for Google Maps SDK com.google.android.gms.maps.MapsInitializer (play-services-maps is not served by Maven).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer {
        LEGACY, LATEST
    }

    private static Renderer renderer;

    private MapsInitializer() {
    }

    /**
     * Records the renderer asked for (LATEST when none is given) and tells the callback which one
     * is in use. Returns 0, the success code.
     */
    public static synchronized int initialize(Context context, Renderer preferredRenderer,
                                              OnMapsSdkInitializedCallback callback) {
        if (renderer == null) {
            renderer = preferredRenderer != null ? preferredRenderer : Renderer.LATEST;
        }
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
        return 0;
    }
}
