/*
 * Stand-in for the fused location provider (play-services-location), which needs the Play
 * Services app that no Robolectric device has. Written for this app from its calls; it hands on
 * to Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
