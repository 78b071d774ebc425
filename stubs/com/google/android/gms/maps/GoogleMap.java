/*
 * Stand-in for Google Maps (play-services-maps): the real map needs the Play Services app, which
 * no Robolectric device has. Written for this app from its calls; it keeps markers, polylines and
 * the camera, and SupportMapFragment shows each visible marker as a row that a tap can click.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map: its markers, polylines and camera. Rows list the visible markers, then each line's points. */
public final class GoogleMap implements Marker.Owner {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private Runnable animation;
    private CancelableCallback animationCallback;
    private OnMarkerClickListener markerClickListener;
    private Marker infoWindow;
    private LinearLayout rows;
    private boolean myLocationEnabled;

    /** Hands the map to the callback on the main thread, after the caller returns. */
    void handTo(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(this));
    }

    /** The map's view: a scrolling list with a row for each visible marker. */
    View createView(Context context) {
        ScrollView view = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        view.addView(rows);
        render();
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        render();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, this::render);
        polylines.add(polyline);
        render();
        return polyline;
    }

    /**
     * In this stub the flag is only stored and no permission is checked; the library draws the
     * location dot and throws SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindow = null;
        render();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        camera = update.apply(camera);
    }

    public void animateCamera(CameraUpdate update) {
        // Here the camera jumps on the next main-looper turn; the library's one-argument form
        // animates over a default duration of its own.
        animateCamera(update, 0, null);
    }

    /** The camera gets there once the duration has passed; a newer move cancels this one. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Any duration, zero or negative included, is used as a plain delay here; the library
        // throws IllegalArgumentException unless it is strictly positive, and moves the camera
        // gradually rather than in one jump at the end.
        stopAnimation();
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            camera = update.apply(camera);
            if (callback != null) {
                callback.onFinish();
            }
        };
        handler.postDelayed(animation, durationMs);
    }

    /** Ends the camera move under way, telling its callback that it was cancelled. */
    public void stopAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
            CancelableCallback callback = animationCallback;
            animationCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on a marker: the listener first; unless it consumes it, the camera centres on the marker and its info window shows. */
    void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
        marker.showInfoWindow();
    }

    @Override
    public void onMarkerChanged(Marker marker, boolean removed) {
        if (removed) {
            markers.remove(marker);
        }
        render();
    }

    @Override
    public void onInfoWindowShown(Marker marker) {
        infoWindow = marker;
        render();
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return infoWindow == marker;
    }

    private void render() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            TextView row = new TextView(rows.getContext());
            String text = marker.getTitle() == null ? "" : marker.getTitle();
            if (marker == infoWindow && marker.getSnippet() != null) {
                text += "\n" + marker.getSnippet();
            }
            row.setText(text);
            row.setCompoundDrawablesWithIntrinsicBounds(marker.getIconResource(), 0, 0, 0);
            row.setOnClickListener((View view) -> clickMarker(marker));
            rows.addView(row);
        }
        for (Polyline polyline : polylines) {
            StringBuilder line = new StringBuilder();
            for (LatLng point : polyline.getPoints()) {
                line.append(line.length() == 0 ? "" : " → ").append(point.latitude).append(',').append(point.longitude);
            }
            TextView row = new TextView(rows.getContext());
            row.setText(line);
            rows.addView(row);
        }
    }
}
