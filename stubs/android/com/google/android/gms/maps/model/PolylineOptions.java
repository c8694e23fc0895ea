// Stands in for the Google Maps SDK (a renderer that can't run here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only points, colour, width and geodesic; the SDK's other line settings have no setter
 * here.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    int color = 0xff000000;
    float width = 10;
    boolean geodesic;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
