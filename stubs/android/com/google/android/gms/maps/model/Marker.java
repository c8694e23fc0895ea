// Stands in for the Google Maps SDK (a renderer that can't run here): a marker kept by the map with its options.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final MarkerOptions options;
    private final Collection<Marker> map;

    /** Made by GoogleMap.addMarker; map is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }

    public String getTitle() {
        return options.title;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public void remove() {
        map.remove(this);
    }
}
