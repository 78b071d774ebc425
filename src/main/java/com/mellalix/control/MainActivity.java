/*
 * Hosts the activity_main layout; LoginFragment casts its context to this class to finish it after
 * sign-in.
 */
package com.mellalix.control;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
