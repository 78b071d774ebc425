/*
 * Stand-in for Google Maps (play-services-maps): the real map needs the Play Services app, which
 * no Robolectric device has. Written for this app from its calls; it keeps markers, polylines and
 * the camera, and SupportMapFragment shows each visible marker as a row that a tap can click.
 */
package com.google.android.gms.maps.model;

/** A point in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Stored as given; the library clamps latitude to ±90 and wraps longitude into -180 to 180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
