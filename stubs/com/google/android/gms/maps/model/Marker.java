/*
 * Stand-in for Google Maps (play-services-maps): the real map needs the Play Services app, which
 * no Robolectric device has. Written for this app from its calls; it keeps markers, polylines and
 * the camera, and SupportMapFragment shows each visible marker as a row that a tap can click.
 */
package com.google.android.gms.maps.model;

/** A marker on the map; MarkerOptions says how it starts. */
public final class Marker {
    /** The map that holds the marker, told of each change. */
    public interface Owner {
        void onMarkerChanged(Marker marker, boolean removed);

        void onInfoWindowShown(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private final MarkerOptions options;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        // The marker reads and writes the caller's MarkerOptions itself, so later changes to those
        // options show on it; the library copies them when the marker is added.
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        owner.onMarkerChanged(this, false);
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isVisible() {
        return options.visible;
    }

    /** The drawable resource of the icon, or 0 for the default pin. */
    public int getIconResource() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }

    public void showInfoWindow() {
        owner.onInfoWindowShown(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }

    public void remove() {
        owner.onMarkerChanged(this, true);
    }
}
