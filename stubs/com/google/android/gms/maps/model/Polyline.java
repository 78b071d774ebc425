/*
 * Stand-in for Google Maps (play-services-maps): the real map needs the Play Services app, which
 * no Robolectric device has. Written for this app from its calls; it keeps markers, polylines and
 * the camera, and SupportMapFragment shows each visible marker as a row that a tap can click.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map through its points. */
public final class Polyline {
    private final List<LatLng> points;
    private final Runnable onChange;

    /** onChange runs whenever the points change. */
    public Polyline(PolylineOptions options, Runnable onChange) {
        points = new ArrayList<>(options.points);
        this.onChange = onChange;
    }

    /** A copy of the points: setPoints writes them back. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
        onChange.run();
    }
}
