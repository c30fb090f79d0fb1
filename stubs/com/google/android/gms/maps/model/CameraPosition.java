// Stand-in for Google Maps SDK com.google.android.gms.maps.model.CameraPosition (play-services-maps is not served by Maven).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
