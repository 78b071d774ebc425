/*
 * Stand-in for the fused location provider (play-services-location), which needs the Play
 * Services app that no Robolectric device has. Written for this app from its calls; it hands on
 * to Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
