// Stand-in for Google Maps SDK com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps is not served by Maven).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Holds the marker image. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
