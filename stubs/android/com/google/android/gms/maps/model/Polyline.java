// Stands in for the Google Maps SDK (a renderer that can't run here): a line kept by the map with its options.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Polyline {
    private final PolylineOptions options;
    private final Collection<Object> map;

    /** Made by GoogleMap.addPolyline; map is the map's shape list. */
    public Polyline(PolylineOptions options, Collection<Object> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
