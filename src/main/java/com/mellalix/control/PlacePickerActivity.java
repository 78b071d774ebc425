/*
 * Shows a map that opens on the device's last known location. The user pans it and taps the
 * button, and pick returns the map centre with an address to the caller, then closes.
 */
package com.mellalix.control;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Picks a point on a map for RegisterFragment: the map opens on the last known location, and the
 * point under its centre is returned as the extras latitude, longitude and Direccion.
 */
public class PlacePickerActivity extends AppCompatActivity {
    /**
     * Null until getMapAsync delivers the map; pick does nothing until then.
     */
    public GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_picker);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.placeMap);
        mapFragment.getMapAsync(googleMap -> {
            map = googleMap;
            // The location lookup starts only once the map exists, so the camera move below always
            // has a map.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnCompleteListener(this, task -> {
                        // With no last location, or a failed lookup, the camera stays where the
                        // map starts.
                        if (task.isSuccessful() && task.getResult() != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                    task.getResult().getLatitude(), task.getResult().getLongitude()), 17f));
                        }
                    });
        });
        findViewById(R.id.btnSeleccionar).setOnClickListener(view -> pick());
    }

    public void pick() {
        if (map == null) {
            return;
        }
        LatLng point = map.getCameraPosition().target;
        // The coordinates joined by a comma are the fallback address: 4.5 and -74.1 give "4.5,
        // -74.1".
        String direccion = point.latitude + ", " + point.longitude;
        try {
            // At most one address is asked for, and only its first line is used.
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(point.latitude, point.longitude, 1);
            // An empty result or a missing first line keeps the coordinate text.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                direccion = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // Without the geocoder the coordinates stand for the address.
        }
        Intent result = new Intent();
        result.putExtra("latitude", point.latitude);
        result.putExtra("longitude", point.longitude);
        result.putExtra("Direccion", direccion);
        setResult(RESULT_OK, result);
        finish();
    }
}
