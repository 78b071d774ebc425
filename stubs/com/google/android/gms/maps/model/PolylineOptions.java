/*
 * Stand-in for Google Maps (play-services-maps): the real map needs the Play Services app, which
 * no Robolectric device has. Written for this app from its calls; it keeps markers, polylines and
 * the camera, and SupportMapFragment shows each visible marker as a row that a tap can click.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The points and look of a new polyline. */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    /**
     * Colour and width start at zero here; the library starts at opaque black and ten pixels.
     * Neither is drawn in this stub.
     */
    int color;
    float width;
    Cap endCap;
    boolean geodesic;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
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

    public PolylineOptions endCap(Cap endCap) {
        this.endCap = endCap;
        return this;
    }
}
