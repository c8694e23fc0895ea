// Stands in for the Google Maps SDK (a renderer that can't run here): keeps the camera (target, zoom), the
// markers, polylines and circles added, and hands taps on its plain view to the listeners that are set.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final int TAP_RADIUS_DP = 24;
    /** Like the SDK, a camera animation without a duration still takes time (here one second). */
    private static final int DEFAULT_DURATION_MS = 1000;

    /**
     * Nothing added here is ever drawn on the view, unlike the SDK, which renders markers and
     * shapes; the markers serve only for tap hit tests.
     */
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Object> shapes = new ArrayList<Object>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = CameraUpdate.camera(new LatLng(0, 0), 0);
    private View view;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private Runnable animation;
    private CancelableCallback animationCallback;

    GoogleMap() {
    }

    /** The map's view for SupportMapFragment: a plain sea-coloured view that takes taps. */
    View createView(Context context) {
        view = new View(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only the end of a touch counts, as a tap where the finger lifts; drags and
                // pinches never move the camera, unlike the SDK, whose gestures pan and zoom the
                // map.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) tap(event.getX(), event.getY());
                return true;
            }
        };
        view.setBackgroundColor(0xffaad3df);
        return view;
    }

    public void setMapType(int type) {
        // One plain look for every map type.
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.apply(camera, view));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_DURATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_DURATION_MS, callback);
    }

    /** Ends after durationMs on the main looper; a later camera move cancels it first. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition end = update.apply(camera, view);
        animation = new Runnable() {
            @Override
            public void run() {
                animation = null;
                animationCallback = null;
                // The camera jumps straight to the end position with a single change callback,
                // unlike the SDK, whose camera passes through in-between positions while it
                // animates.
                setCamera(end);
                if (callback != null) callback.onFinish();
            }
        };
        animationCallback = callback;
        handler.postDelayed(animation, durationMs);
    }

    private void cancelAnimation() {
        if (animation == null) return;
        handler.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null) callback.onCancel();
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(position);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, shapes);
        shapes.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, shapes);
        shapes.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        shapes.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /** The marker nearest the tap, within reach, gets the click; unconsumed, the camera centres on it. No marker: a map click. */
    private void tap(float x, float y) {
        Projection projection = getProjection();
        double best = TAP_RADIUS_DP * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Point point = projection.toScreenLocation(markers.get(i).getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= best && (hit == null || distance < best)) {
                best = distance;
                hit = markers.get(i);
            }
        }
        if (hit != null) {
            // An unconsumed click only centres the camera; unlike the SDK, no info window opens
            // for the marker.
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit))
                animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
        } else if (onMapClickListener != null)
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
