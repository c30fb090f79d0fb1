// Stand-in for Google Maps SDK com.google.android.gms.maps.OnMapsSdkInitializedCallback (play-services-maps is not served by Maven).
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
