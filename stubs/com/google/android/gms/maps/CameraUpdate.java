/*
 * Stand-in for Google Maps (play-services-maps): the real map needs the Play Services app, which
 * no Robolectric device has. Written for this app from its calls; it keeps markers, polylines and
 * the camera, and SupportMapFragment shows each visible marker as a row that a tap can click.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of the camera, made from the camera it starts at. */
public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
