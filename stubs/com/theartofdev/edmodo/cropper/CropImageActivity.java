/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), which no registry here
 * serves: written for this app from its calls. CropImageActivity crops the source image to the
 * options' aspect ratio, about its centre, resizes it as they ask and returns the result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Shows the source image; its button crops it and returns the result. */
public class CropImageActivity extends Activity {
    public CropImageView cropImageView;
    private Uri source;
    private CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The view only shows the source, with no movable crop window, and the guidelines are
        // ignored, while in the library the user drags the crop area.
        cropImageView = new CropImageView(this, null);
        cropImageView.setImageURI(source);
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(view -> cropAndFinish());
        layout.addView(crop);
        layout.addView(cropImageView);
        setContentView(layout);
    }

    private void cropAndFinish() {
        Intent result = new Intent();
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            bitmap = resize(crop(bitmap));
            File out = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream stream = new FileOutputStream(out)) {
                // The output is always PNG at full quality in a new cache file in this stub, while
                // the library's options choose the format, quality and target, with JPEG by
                // default.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(out), null));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    /** The largest centred part with the options' aspect ratio, when it is fixed. */
    private Bitmap crop(Bitmap bitmap) {
        if (!options.fixAspectRatio) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = width * options.aspectRatioY / options.aspectRatioX;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * options.aspectRatioX / options.aspectRatioY;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                width, height);
    }

    /** RESIZE_INSIDE shrinks to fit the requested size; RESIZE_EXACT and RESIZE_FIT meet it. */
    private Bitmap resize(Bitmap bitmap) {
        int requestWidth = options.outputRequestWidth;
        int requestHeight = options.outputRequestHeight;
        // SAMPLING is treated as NONE in this stub, while the library samples the image down as it
        // loads it.
        if (requestWidth == 0 || requestHeight == 0 || options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.NONE
                || options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.SAMPLING) {
            return bitmap;
        }
        if (options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, requestWidth, requestHeight, true);
        }
        float scale = Math.min((float) requestWidth / bitmap.getWidth(), (float) requestHeight / bitmap.getHeight());
        if (scale >= 1 && options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.RESIZE_INSIDE) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
