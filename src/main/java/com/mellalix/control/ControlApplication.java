/*
 * Sets up Parse once per process, before any activity runs.
 */
package com.mellalix.control;

import android.app.Application;

import com.parse.Parse;

/**
 * The app's start: connects Parse, with its local datastore, to the server named in the
 * parse_* string resources.
 */
public class ControlApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Without enableLocalDataStore, the fromLocalDatastore queries and the pin calls elsewhere
        // in the app would fail.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
