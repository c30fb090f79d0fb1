// Stand-in for Google Maps SDK com.google.android.gms.maps.model.Marker (play-services-maps is not served by Maven).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker kept in its map's marker list. Identity equality, as the app uses markers as map keys.
 */
public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Takes the marker off its map. */
    public void remove() {
        owner.remove(this);
    }
}
