/*
 * Stand-in for the fused location provider (play-services-location), which needs the Play
 * Services app that no Robolectric device has. Written for this app from its calls; it hands on
 * to Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.location;

/** How often updates are wanted. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * In this stub create gives a one-minute interval at high accuracy; the library starts at one
     * hour, balanced power.
     */
    long interval = 60000;
    long fastestInterval = 10000;
    int priority = PRIORITY_HIGH_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
