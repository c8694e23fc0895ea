// Stands in for the Google Maps SDK (a renderer that can't run here).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds camera moves that need no prior setup here, whereas the SDK's factory throws until a map
 * has been handed over or the maps initializer has run.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, View view) {
                return camera(camera.target, camera.zoom - 1);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, View view) {
                return camera(latLng, camera.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, View view) {
                return camera(latLng, zoom);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom that fits them in the view less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, View view) {
                if (view.getWidth() == 0 || view.getHeight() == 0)
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                double west = Projection.x(bounds.southwest.longitude);
                double spanX = Projection.x(bounds.northeast.longitude) - west;
                if (spanX < 0) spanX += 1;
                double top = Projection.y(bounds.northeast.latitude);
                double spanY = Projection.y(bounds.southwest.latitude) - top;
                double world0 = Projection.worldSize(0, view);
                double scale = Math.min(Math.max(1, view.getWidth() - 2 * padding) / (spanX * world0),
                        Math.max(1, view.getHeight() - 2 * padding) / (spanY * world0));
                return camera(Projection.latLng(west + spanX / 2, top + spanY / 2), Math.log(scale) / Math.log(2));
            }
        };
    }
}
