package com.mellalix.control;

import android.os.Bundle;
import android.view.Window;

import b.b.k.g_2;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.Objects;

public class ZoomPicActivity extends g_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Objects.requireNonNull(J()).f();

        setContentView(R.layout.activity_zoom_pic);

        PhotoView photoView = findViewById(R.id.photo_view);
        // The image source is the "foto" string extra from the launching intent.
        c.c.a.b_2.f(this).o(getIntent().getStringExtra("foto")).y(photoView);

    }
}
