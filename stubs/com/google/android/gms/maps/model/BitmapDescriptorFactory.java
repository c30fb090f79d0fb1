// Stand-in for Google Maps SDK com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps is not served by Maven).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
