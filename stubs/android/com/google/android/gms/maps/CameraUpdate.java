// Stands in for the Google Maps SDK (a renderer that can't run here): a camera move, applied to the camera and
// map view at the time it runs.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public abstract class CameraUpdate {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition camera, View view);

    static CameraPosition camera(LatLng target, double zoom) {
        return CameraPosition.fromLatLngZoom(target, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }
}
