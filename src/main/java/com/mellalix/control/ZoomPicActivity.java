/*
 * Shows the image named by the "foto" intent extra full screen in a PhotoView, loaded with Glide,
 * with the action bar hidden.
 */
package com.mellalix.control;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.Objects;

public class ZoomPicActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one after content is
        // set throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(getSupportActionBar()).hide();

        setContentView(R.layout.activity_zoom_pic);

        PhotoView photoView = findViewById(R.id.photo_view);
        Glide.with(this).load(getIntent().getStringExtra("foto")).into(photoView);

    }
}
