// Stand-in for Google Maps SDK com.google.android.gms.maps.CameraUpdateFactory (play-services-maps is not served by Maven).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE_SIZE = 256.0;

    private CameraUpdateFactory() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, clampZoom(zoom)));
    }

    /**
     * Centres on the bounds and picks the largest zoom (Web Mercator) at which the bounds fit in
     * width x height pixels less the padding on every side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        int usableWidth = width - 2 * padding;
        int usableHeight = height - 2 * padding;
        if (usableWidth <= 0 || usableHeight <= 0) {
            throw new IllegalStateException("Map size can't be 0 or smaller than the padding");
        }
        return new CameraUpdate(current -> {
            double lonFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            // Bounds whose west edge lies east of their east edge give a negative lonFraction, so
            // only height limits the zoom. The SDK reads such bounds as crossing the 180th
            // meridian.
            double zoomX = lonFraction > 0 ? log2(usableWidth / TILE_SIZE / lonFraction) : MAX_ZOOM;
            double zoomY = latFraction > 0 ? log2(usableHeight / TILE_SIZE / latFraction) : MAX_ZOOM;
            float zoom = clampZoom((float) Math.min(zoomX, zoomY));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
