// Stand-in for Google Maps SDK com.google.android.gms.maps.OnMapReadyCallback (play-services-maps is not served by Maven).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
