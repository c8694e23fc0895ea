// Stands in for the Google Maps SDK (a renderer that can't run here): Web Mercator over the map view's size,
// for the camera at the time it was taken; tiles are 256 dp.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen points and coordinates on a flat Web Mercator view with no tilt or
 * bearing, whereas the SDK's projection also takes the camera's tilt and bearing into account.
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.0511287798;

    private final int width;
    private final int height;
    private final double world;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, View view) {
        width = view.getWidth();
        height = view.getHeight();
        world = worldSize(camera.zoom, view);
        centerX = x(camera.target.longitude) * world;
        centerY = y(camera.target.latitude) * world;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * world - centerX;
        dx -= world * Math.floor(dx / world + 0.5);
        return new Point((int) Math.round(width / 2.0 + dx),
                (int) Math.round(height / 2.0 + y(location.latitude) * world - centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng((centerX + point.x - width / 2.0) / world, (centerY + point.y - height / 2.0) / world);
    }

    /**
     * Only the bounding box is filled, whereas the SDK's visible region also gives its four corner
     * points.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = fromScreenLocation(new Point(width, height));
        boolean wholeWorld = width >= world;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(bottomRight.latitude, wholeWorld ? -180 : topLeft.longitude),
                new LatLng(topLeft.latitude, wholeWorld ? Math.nextDown(180.0) : bottomRight.longitude)));
    }

    static double worldSize(float zoom, View view) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Fraction of the world's width, 0 at 180 W. */
    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    /** Fraction of the world's height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (x - 0.5) * 360);
    }
}
