/*
 * Completes the profile of the signed-in Parse user. The fragment collects a cropped profile
 * photo, a phone number, an address picked on a map and consent to the privacy policy, then writes
 * them to the current ParseUser. The photo goes from the camera or gallery through the crop screen
 * into handleCropResult, which uploads it as a ParseFile kept in file. The address comes back from
 * PlacePickerActivity into onActivityResult, which sets addressLocation. onSignUpClick checks all
 * of these, hides the form and posts saveProfile 3000 ms later; onRegisterDone then links the
 * installation, pins starter objects and opens DrawerActivity.
 */
package com.mellalix.control;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import c.k.a.b_2;
import c.k.a.c_2;
import app.events.CircleBitmapDrawable;
import app.events.RegisterSaveCallback;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class RegisterFragment extends b_2 implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    /**
     * Non-null only while a delayed saveProfile is waiting, which is how onPause knows there is
     * something to cancel.
     */
    public Handler handler;
    public Context context;
    public EditText phoneField;
    public EditText addressField;
    public Button signUpButton;
    /**
     * Content URI the camera writes into. It is set in showPhotoDialog and read back for the
     * request-0 result, because the photo is taken from this URI and not from the result intent.
     */
    public Uri photoUri;
    public CheckBox checkBox;
    public View signupView;
    public View progressView;
    public ImageView dir;
    public CircleImageView Image;
    /**
     * Profile photo to save. Null means no photo yet, and sign-up is refused. It starts as the
     * user's existing "foto" file, is replaced by each crop, and is set back to null if its upload
     * fails.
     */
    public ParseFile file;
    /*DATOS USUARIO*/
    public TextView tvname;
    /**
     * Read once when the fragment object is built, so every later write goes to the user who was
     * signed in at that moment.
     */
    public ParseUser parseUser = ParseUser.getCurrentUser();

    public ProgressBar progreFoto;
    /**
     * Last known device position from updateLocation. It stays null without permission or a cached
     * fix, and onRegisterDone then skips the "location" column.
     */
    public ParseGeoPoint currentLocation;
    public FusedLocationProviderClient mFusedLocationClient;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        context = v.getContext();

        LocationRequest.create().setInterval(5000L)
                .setFastestInterval(3000L);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        Image = v.findViewById(R.id.PictureProfile);
        Image.setOnClickListener(this::onPictureClick);
        signupView = v.findViewById(R.id.signup);

        /*USUARIO DATOS*/
        tvname = v.findViewById(R.id.edName);
        checkBox = v.findViewById(R.id.cbPrivacidad);
        signUpButton = v.findViewById(R.id.btnSignUP);
        progreFoto = v.findViewById(R.id.progressPic);

        TextView txtPoliticas = v.findViewById(R.id.politicas);
        txtPoliticas.setOnClickListener(this::onPrivacyClick);
        dir = v.findViewById(R.id.imDomicilio);
        dir.setOnClickListener(view -> {
            // Load the animation like this
            Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.button_anim);
            // Start animating the image
            view.setAnimation(myAnim);
            Intent mapIntent = new Intent(context, PlacePickerActivity.class);
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 2 routes the chosen place back to the requestCode == 2 branch of
            // onActivityResult.
            startActivityForResult(mapIntent, 2);
        });

        progressView = v.findViewById(R.id.register_progress_register);
        phoneField = v.findViewById(R.id.edMovil);
        addressField = v.findViewById(R.id.edDireccion);
        signUpButton.setOnClickListener(this::onSignUpClick);

        // Only fine location is checked here. When it is missing, both fine and coarse are
        // requested and PermissionCallback takes the outcome; otherwise the last location is read
        // at once.
        if (requireActivity().checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            S0(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    new PermissionCallback(this));
        } else {
            updateLocation();
        }

        /////NOTIFICATION

        // Create the NotificationChannel
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every view creation is harmless.
            NotificationChannel channel = new NotificationChannel("1981", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // A returning user who already has a photo keeps it: it is shown and placed in file, so
        // sign-up does not demand a new picture.
        if (parseUser.getParseFile("foto") != null) {
            Glide.with(this)
                    .load(Objects.requireNonNull(parseUser.getParseFile("foto")).getUrl())
                    .placeholder(R.mipmap.ic_profile)
                    .error(R.mipmap.ic_profile)
                    .into(Image);
            file = parseUser.getParseFile("foto");
        }
        tvname.setText(NameFormat.capitalize(parseUser.getString("nombre")));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFusedLocationClient.flushLocations();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean("PowerSellapp", false);

        super.onSaveInstanceState(outState);

    }


    /**
     * Removing pending callbacks cancels the delayed saveProfile posted by onSignUpClick, so
     * leaving the screen within those 3000 ms means nothing is saved.
     * The form then shows again, so that the user can sign up once more.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            setLoading(false);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Request 203 is the crop screen started below, and its result travels in the intent under
        // CROP_IMAGE_EXTRA_RESULT. resultCode is not checked, so a cancelled crop that returns no
        // data or no result simply does nothing.
        if (requestCode == 203) {
            CropImage.ActivityResult result = null;
            if (data != null) {
                result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            }
            if (result != null) {
                handleCropResult(result);
            }
        }


        // Request 0 is the camera capture. The photo was written to photoUri, so the crop screen
        // opens on that URI with a fixed 1:1 frame, and its output is resized to fit inside 200 by
        // 200.
        if (requestCode == 0 && resultCode == android.app.Activity.RESULT_OK) {
            try {
                Uri imageUri = photoUri;

                CropImageOptions options = new CropImageOptions();
                options.guidelines = CropImageView.Guidelines.ON;
                options.aspectRatioX = 1;
                options.aspectRatioY = 1;
                options.fixAspectRatio = true;
                options.outputRequestWidth = 200;
                options.outputRequestHeight = 200;
                options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                options.validate();

                // The crop activity is started with the library's own bundle keys, and its result
                // returns as request 203.
                Intent intent1 = new Intent();
                intent1.setClass(context, CropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                intent1.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);

                startActivityForResult(intent1, 203);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && data != null) {
            Uri imageUri = Objects.requireNonNull(data).getData();
            CropImageOptions options = new CropImageOptions();
            options.guidelines = CropImageView.Guidelines.ON;
            options.outputRequestWidth = 200;
            options.outputRequestHeight = 200;
            options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
            options.aspectRatioX = 1;
            options.aspectRatioY = 1;
            options.fixAspectRatio = true;
            options.validate();
            Intent intent1 = new Intent();
            intent1.setClass(context, CropImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
            intent1.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
            startActivityForResult(intent1, 203);
        }
        // Request 2 is the place picker, which returns latitude, longitude and an address text in
        // the extras.
        if (requestCode == 2) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    double lat = extras.getDouble("latitude");
                    double lon = extras.getDouble("longitude");
                    String dir = extras.getString("Direccion");
                    // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate
                    // yields a point at 0,0 instead of an error.
                    addressLocation = new ParseGeoPoint(lat, lon);
                    this.dir.setImageResource(R.mipmap.ic_check);
                    // The picked address text fills the field only when it is empty, so anything
                    // the user typed is kept.
                    if (TextUtils.isEmpty(addressField.getText())) {
                        addressField.setText(dir);
                    }
                }
            }
        }

    }

    public ParseGeoPoint addressLocation;

    @Override
    public void onSetImageUriComplete(CropImageView v, Uri u, Exception error) {
        Toast.makeText(requireContext().getApplicationContext(), "cortado", Toast.LENGTH_SHORT).show();

    }

    public void onPictureClick(View v) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Depending on what T0 returns for the storage and camera permissions, either the photo
        // source dialog or the permission explanation opens.
        if (T0(context, permissions)) {
            showPhotoDialog();
        } else {
            showPermissionDialog();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView v, CropImageView.CropResult result) {
        // Crop results reaching this listener go through the same upload path as results from the
        // crop activity.
        handleCropResult(result);
        Toast.makeText(requireContext().getApplicationContext(), "cortado", Toast.LENGTH_SHORT).show();
    }

    public final void updateLocation() {
        // Either fine or coarse permission is enough. Without both, nothing is requested and
        // currentLocation keeps its value.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // getLastLocation can complete with a null result when the device has no cached fix.
            // That case and failures leave currentLocation unchanged. The listener is bound to the
            // activity, so it is removed when the activity stops.
            mFusedLocationClient.getLastLocation().addOnCompleteListener(requireActivity(), task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    currentLocation = new ParseGeoPoint(task.getResult().getLatitude(), task.getResult().getLongitude());
                }
            });
        }


    }

    /**
     * The sign-up button stays greyed and unclickable from the start of the upload, and only a
     * successful save of the ParseFile restores it. The IOException path leaves it disabled.
     * A failed upload drops the file and restores it, with a message.
     */
    public final void handleCropResult(CropImageView.CropResult result) {
        Exception error2 = result.getError();
        if (error2 == null) {
            Bitmap bitmap2 = null;
            // The spinner appears before decoding, and only the upload callback hides it. An
            // IOException from the decode skips that callback, so the spinner stays visible too.
            progreFoto.setVisibility(View.VISIBLE);
            Uri uri2 = result.getUri();
            try {
                bitmap2 = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri2);
                Drawable drawable2 = new CircleBitmapDrawable(bitmap2);
                Image.setImageDrawable(drawable2);
                signUpButton.setBackgroundResource(R.drawable.button_background_pressed);
                signUpButton.setClickable(false);

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 30 is ignored. Size is limited by the 200
                // by 200 crop output instead.
                bitmap2.compress(Bitmap.CompressFormat.PNG, 30, bs);
                byte[] image = bs.toByteArray();
                // file now holds a ParseFile that is not yet saved. The disabled sign-up button
                // keeps onSignUpClick from using it until the save callback has run.
                file = new ParseFile("perfil.png", image);
                //Upload the image into Parse Cloud
                file.saveInBackground((SaveCallback) e -> {
                    if (e != null) {
                        file = null;
                        Toast.makeText(context, getString(R.string.algo_salio_mal), Toast.LENGTH_LONG).show();
                    }
                    progreFoto.setVisibility(View.GONE);
                    signUpButton.setBackgroundResource(R.drawable.button_background);
                    signUpButton.setClickable(true);
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {

                bitmap2 = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri2);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                bitmap2.compress(Bitmap.CompressFormat.PNG, 30, bs);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A crop error leaves file and the sign-up button as they were and shows the error
            // text.
            Log.e("AIC", "Failed to crop image", error2);
            Toast.makeText(getActivity(), "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void showPhotoDialog() {
        final CharSequence[] options = {getString(R.string.tomar_foto), getString(R.string.elegir_galeria), getString(R.string.cancelar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.anadir_foto));
        builder.setItems(options, (dialogInterface, i) -> {
            // The tapped item is matched by comparing its text with the same string resources the
            // list was built from.
            if (options[i].equals(getString(R.string.tomar_foto))) {
                // Every capture writes to the same file, "userId", in the external storage root
                // through this FileProvider authority, so a new photo overwrites the last one.
                photoUri = FileProvider.getUriForFile(
                        context,
                        "com.mellalix.control.provider",
                        new File(android.os.Environment.getExternalStorageDirectory(), "userId"));
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                        photoUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 0);
            } else if (options[i].equals(getString(R.string.elegir_galeria))) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 brings the chosen gallery image back to onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
            } else if (options[i].equals(getString(R.string.cancelar))) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.permisiTitle));
        builder.setMessage(getString(R.string.permission_write_storage));
        // The dialog's only button dismisses it and asks for camera and storage permissions again.
        builder.setNegativeButton(getString(R.string.please_grant_permissions), (dialog, which) -> {
            dialog.cancel();
            requestCameraPermission();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showLocationPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.permisiTitleLoc));
        builder.setMessage(getString(R.string.permission_write_storage_loc));
        // As in showPermissionDialog, the only button closes the dialog and repeats the location
        // permission request.
        builder.setNegativeButton(getString(R.string.please_grant_permissions), (dialog, which) -> {
            dialog.cancel();
            requestLocationPermission();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void requestLocationPermission() {
        S0(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new PermissionCallback(this));

    }

    public final void requestCameraPermission() {
        // b continues to the photo dialog, c goes back to the explanation dialog, and a passes the
        // context to U0. The location callback follows the same pattern.
        S0(
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new c_2() {
                    @Override
                    public void a() {
                        U0(context);
                    }

                    @Override
                    public void b() {
                        showPhotoDialog();
                    }

                    @Override
                    public void c() {
                        showPermissionDialog();
                    }
                });

    }

    // Handles the result of the location permission request
    public class PermissionCallback implements c_2 {
        private final RegisterFragment registerFragment;

        public PermissionCallback(RegisterFragment registerActivity) {
            registerFragment = registerActivity;
        }

        @Override
        public void a() {
            // a hands the fragment's context to U0, b re-reads the location now that it may be
            // allowed, and c shows the location rationale dialog.
            registerFragment.U0(registerFragment.context);
        }

        @Override
        public void b() {
            registerFragment.updateLocation();
        }

        @Override
        public void c() {
            registerFragment.showLocationPermissionRationale();
        }
    }

    public final void saveProfile(String phone, String address, View view) {
        // The delayed save has started, so a pause no longer cancels it.
        handler = null;
        // All fields go out in a single save. file may be the user's existing photo, and
        // addressLocation is non-null because onSignUpClick checks it.
        parseUser.put("foto", file);
        parseUser.put("telefono", phone);
        parseUser.put("Estado", "ACTIVO");
        parseUser.put("domicilioLOC", addressLocation);
        parseUser.put("domicilio", address);
        parseUser.put("AdmCompleto", true);

        // The save result is handled by RegisterSaveCallback, which is given this fragment and the
        // clicked view.
        parseUser.saveInBackground(new RegisterSaveCallback(this, view));

    }

    public void onSignUpClick(View view) {
        //Data checking
        final String PHONE = phoneField.getText().toString().trim().toLowerCase();
        final String address = addressField.getText().toString();

        // Checks run in order and stop at the first failure, so each click shows one error. A
        // missing map location reuses the address field's required-field error.
        if (file == null) {
            // Show the error message
            Toast.makeText(requireContext().getApplicationContext(), getString(R.string.falta_foto_perfil), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(PHONE)) {
            phoneField.setError(context.getString(R.string.este_campo_oblig));
        } else if (TextUtils.isEmpty(address)) {
            addressField.setError(context.getString(R.string.este_campo_oblig));
        } else if (!checkBox.isChecked()) {
            checkBox.setError(getString(R.string.error_message_privacidad));
        } else if (addressLocation == null) {
            addressField.setError(context.getString(R.string.este_campo_oblig));
        } else {
            //Set up a progress
            setLoading(true);
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // so saveProfile runs on the UI thread.
            handler = new Handler();
            handler.postDelayed(
                    () -> saveProfile(PHONE, address, view),
                    3000);
        }
    }

    public void onRegisterDone(View view, ParseException e) {
        if (e == null) {
            // The device location is saved in a separate saveEventually, which queues it if the
            // device is offline. Without a fix this step is skipped.
            if (currentLocation != null) {
                parseUser.put("location", currentLocation);
                parseUser.saveEventually();
            }
            // Linking this installation to the user and subscribing to the "Supervisor" push
            // channel lets push notifications for that channel reach this device.
            ParseObject parseObject = ParseInstallation.getCurrentInstallation();
            parseObject.put("user", parseUser);
            parseObject.saveEventually();
            createInitialObjects(parseUser);
            ParsePush.subscribeInBackground("Supervisor");
            setLoading(false);
            //Starting the drawer activity
            startActivity(new Intent(requireActivity(), DrawerActivity.class));
            // The view's context is cast to MainActivity, so this fragment must be hosted there.
            // That activity closes once DrawerActivity has been started.
            MainActivity activity = (MainActivity) view.getContext();
            activity.finish();
        } else {
            setLoading(false);
            // On failure the form shows again, and the server's message appears in the toast.
            Toast.makeText(requireContext().getApplicationContext(), "No Registrado: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public final void createInitialObjects(ParseUser user) {
        //Creating initial objects for a new user
        ParseObject parseObject = new ParseObject("EstadoVisita");
        parseObject.put("User", user);
        parseObject.put("visitaAbierta", false);
        parseObject.pinInBackground();

        ParseObject parseObject2 = new ParseObject("Almuerzo");
        parseObject2.put("User", user);
        parseObject2.put("visitaAbierta", false);
        parseObject2.pinInBackground();

        ParseObject parseObject3 = new ParseObject("Banco");
        parseObject3.put("User", user);
        parseObject3.put("visitaAbierta", false);
        parseObject3.pinInBackground();

        ParseObject parseObject5 = new ParseObject("Oficina");
        parseObject5.put("User", user);
        parseObject5.put("visitaAbierta", false);
        parseObject5.pinInBackground();

        ParseObject parseObject4 = new ParseObject("Estado");
        parseObject4.put("User", user);
        parseObject4.put("activo", true);

        parseObject4.pinInBackground();
    }

    public final void setLoading(boolean isLoading) {
        //Show the progress if isLoading equals true
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        signupView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    //!TEXTO POLITICAS O PRIVACIDAD
    public void onPrivacyClick(View view) {
        //Showing a privacy dialog
        String privacy = getString(R.string.privacidad);
        // A ScrollView lets long policy text scroll inside the dialog. The text size is in sp and
        // the padding is in pixels.
        ScrollView layout = new ScrollView(context);
        TextView textView = new TextView(context);
        textView.setText(privacy);
        textView.setTextSize(14);
        textView.setPadding(50, 50, 50, 50);
        layout.addView(textView);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.politivas_privacidad))
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
