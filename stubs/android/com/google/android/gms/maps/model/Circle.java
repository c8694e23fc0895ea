// Stands in for the Google Maps SDK (a renderer that can't run here): a circle kept by the map with its options.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final CircleOptions options;
    private final Collection<Object> map;

    /** Made by GoogleMap.addCircle; map is the map's shape list. */
    public Circle(CircleOptions options, Collection<Object> map) {
        this.options = options;
        this.map = map;
    }

    public void setRadius(double radius) {
        options.radius(radius);
    }

    public void setStrokeWidth(float width) {
        options.strokeWidth = width;
    }

    public void remove() {
        map.remove(this);
    }
}
