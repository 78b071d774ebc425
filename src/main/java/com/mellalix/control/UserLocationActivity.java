/*
 * Shows one user's profile, figures for the current month and live position on a Google map, and
 * can replay the route of that user's activities on a chosen day. onCreate reads the user from the
 * intent and starts a chain of counts, where each observer in showPlanned and showVisited fills
 * one figure and then starts the next. onMapReady sends a push to the user's installations, asks
 * for the last stored location and subscribes to new Locations objects that move the camera.
 * Picking a date unsubscribes, clears the map and loads that day's activities into liVisitas as
 * markers; onAnimationClick then drives MarkerAnimator along them through mHandler. onResetClick
 * clears the day and subscribes again with the saved liveCallback.
 */
package com.mellalix.control;

import android.app.DatePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;


import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.mellalix.control.model.ClienteItem;
import com.mellalix.control.viewmodel.UserStatsViewModel;
import app.events.CameraCallbackAdapter;
import app.events.UserLocationCallback;
import app.events.viewmodels.ClientesViewModel;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.ParseLiveQueryClientImpl;
import com.parse.livequery.SubscriptionHandling;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map is only known once onMapReady runs; clearMap, the click handlers and the day loading all
 * call methods on map, so they depend on the map having loaded first.
 */
public class UserLocationActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Monthly figures, filled in chain order: planned, attended, visited, efficiency, unproductive
     * and purchase.
     */
    public TextView tvPlaneados;
    public TextView tvVisitados;
    public TextView tvEficiencia;
    public TextView tvAtendidos;
    public TextView tvImproductivos;
    public TextView tvCompra;

    /**
     * imPinPic gets the user's photo once the last location is known, progresCircle shows while a
     * day loads, imAnimation starts the route replay and imReset returns to live tracking.
     */
    public CircleImageView imPinPic;
    public ProgressBar progresCircle;
    public ImageView imAnimation;
    public ImageView imReset;

    /**
     * Overlay of the live position; hidden while a chosen day is shown and made visible again on
     * reset.
     */
    public FrameLayout pinUser;
    public ImageView imPin;

    public GoogleMap map;
    public ParseLiveQueryClient parseLiveQueryClient;
    public ParseUser parseUser;
    /**
     * The Locations query of the live subscription, kept so onPause, the date picker and
     * onResetClick unsubscribe and resubscribe the same query object.
     */
    public ParseQuery<ParseObject> parseQuery;
    /** Moves the map to each new location; onResetClick hands it to the new subscription. */
    public SubscriptionHandling.HandleEventCallback<ParseObject> liveCallback;
    /**
     * Only set when the intent carries a user, which is also the only case in which showPlanned is
     * observed.
     */
    public UserStatsViewModel viewModel;

    public List<MarkerOptions> liClientes = new ArrayList<>();
    /**
     * Markers of the chosen day's activities, added in the order the query returns them; the
     * animator, getPath and showVisitInfo index into it, and clearMap empties it together with the
     * map.
     */
    public List<Marker> liVisitas = new ArrayList<>();
    /**
     * Posts the animator's frames; the no-argument constructor binds it to the looper of the
     * thread that creates the activity.
     */
    public final Handler mHandler = new Handler();
    /**
     * One animator reused by every replay; reset puts it back at the first segment.
     */
    public MarkerAnimator markerAnimator = new MarkerAnimator();
    /**
     * Last known position of the user, set by onLastLocation and moveToLocation; onResetClick
     * recentres on it.
     */
    public LatLng ultimaUbi;
    /**
     * Index of the visit animateToNextMarker moves the camera to; onCancelCallback advances it
     * after each finished move.
     */
    public int position;

    {
        // Runs when the activity object is constructed; a MalformedURLException is rethrown
        // unchecked, so the activity fails to instantiate instead of running without a client.
        try {
            parseLiveQueryClient = new ParseLiveQueryClientImpl();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);
        tvPlaneados = findViewById(R.id.tvPlaneados);
        tvVisitados = findViewById(R.id.tvVisitados);
        tvEficiencia = findViewById(R.id.tvEficiencia);
        tvAtendidos = findViewById(R.id.tvAtendidos);
        tvImproductivos = findViewById(R.id.tvImproductivos);
        tvCompra = findViewById(R.id.tvCompra);
        imPinPic = findViewById(R.id.imPinPic);
        progresCircle = findViewById(R.id.progresCircle);
        imAnimation = findViewById(R.id.imAnimation);
        imReset = findViewById(R.id.imReset);
        pinUser = findViewById(R.id.pinUser);
        CircleImageView imProf = findViewById(R.id.imProf);
        imPin = findViewById(R.id.imPin);
        TextView tvNombre = findViewById(R.id.tvNombre);
        TextView tvEmail = findViewById(R.id.tvEmail);

        // Without an intent onCreate stops here, before the map is requested and before any button
        // gets a listener.
        if (getIntent() == null) return;
        // The user may be null; the profile and figures are then skipped, but the map still loads
        // and onMapReady passes null on.
        parseUser = getIntent().getParcelableExtra("usuario");
        if (parseUser != null) {
            // A user without a "nombre" string throws here; one without a "foto" file gets the placeholder.
            Glide.with(this).load(parseUser.getParseFile("foto") == null ? null : parseUser.getParseFile("foto").getUrl())
                    .placeholder(R.mipmap.ic_profile).into(imProf);

            tvNombre.setText(Objects.requireNonNull(parseUser.getString("nombre")).toUpperCase());
            tvEmail.setText(parseUser.getUsername());

            // Scoped to this activity, so the same view model is returned for the later calls in
            // showPlanned and showVisited.
            viewModel = new ViewModelProvider(this).get(UserStatsViewModel.class);
            // Planned visits of the current month.
            SimpleDateFormat format = new SimpleDateFormat("-MM-yyyy", Locale.getDefault());
            ParseQuery<ParseObject> query = new ParseQuery<>("Rutero");
            query.whereEqualTo("UsuarioPointer", parseUser);
            // The pattern gives a dash, the two-digit month, a dash and the four-digit year, so it
            // matches checkIn_Fecha texts that contain the current month and year.
            query.whereContains("checkIn_Fecha", format.format(new Date()));
            // The count and any error go to the view model; its planned value is what showPlanned
            // observes on the next line.
            query.countInBackground((count, e) -> viewModel.setPlanned(count, e));
            viewModel.planned.observe(this, this::showPlanned);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapUser);
        if (mapFragment != null) {
            // The map arrives later through onMapReady on this activity.
            mapFragment.getMapAsync(this);
        }

        findViewById(R.id.imCalendario).setOnClickListener(this::onCalendarClick);
        imAnimation.setOnClickListener(this::onAnimationClick);
        imReset.setOnClickListener(this::onResetClick);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Kept in the field for clearMap, the animator and every later camera move.
        this.map = map;
        map.getUiSettings().setZoomControlsEnabled(true);
        pushNotificar(parseUser);
        setUpLocatLive(parseUser, map);

        // Client markers are requested only now, because showClients adds nothing while map is
        // null.
        new ViewModelProvider(this).get(ClientesViewModel.class)
                .loadClientes(null).observe(this, this::showClients);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the whole live query client, not just the subscription.
        parseLiveQueryClient.disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Live updates resume only through onResetClick, which subscribes again with liveCallback.
        parseLiveQueryClient.unsubscribe(parseQuery);
    }

    /**
     * Called on the main thread through the handler in the live callback; zooms to 19 on the new
     * point and switches the pin drawable to the green one.
     */
    public void moveToLocation(ParseGeoPoint parseGeoPoint) {
        ultimaUbi = new LatLng(parseGeoPoint.getLatitude(),
                parseGeoPoint.getLongitude());
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ultimaUbi, 19f);
        map.moveCamera(update);
        imPin.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pin_pic_green));
    }

    /**
     * First link of the figures chain: planned count, then attended, then visited through
     * showVisited; each later query starts only once the earlier value is non-null.
     */
    public void showPlanned(Integer count) {
        if (count != null) {
            tvPlaneados.setText(String.valueOf(count));
            UserStatsViewModel statsViewModel = viewModel;
            // Activities attended in the current month.
            SimpleDateFormat format = new SimpleDateFormat("-MM-yyyy", Locale.getDefault());
            // Counts Gestion objects of this user whose checkIn_Fecha contains the current month
            // and year, with the same pattern as the planned query.
            ParseQuery<ParseObject> query = new ParseQuery<>("Gestion");
            query.whereEqualTo("Usuario", parseUser);
            query.whereContains("checkIn_Fecha", format.format(new Date()));
            query.countInBackground((attendedCount, e) -> statsViewModel.setAttended(attendedCount, e));
            statsViewModel.attended.observe(this, attended -> {
                if (attended != null) {
                    tvAtendidos.setText(String.valueOf(attended));
                    viewModel.loadVisited(parseUser).observe(this, this::showVisited);
                }
            });
        }
    }

    /**
     * Efficiency is worked out from the view model's stored planned and visited values rather than
     * from the count passed in, so both values must be present.
     */
    public void showVisited(Integer count) {
        if (count != null) {
            tvVisitados.setText(String.valueOf(count));
            UserStatsViewModel statsViewModel = viewModel;
            Integer planned = statsViewModel.planned.getValue();
            Integer visited = statsViewModel.visited.getValue();
            // Efficiency as the percentage of planned visits that were made.
            if (planned != null && visited != null && planned != 0) {
                // Integer division drops the fraction: 7 visited of 9 planned gives 700 / 9 = 77.
                Integer efficiency = visited * 100 / planned;
                // postValue delivers later on the main thread, where the efficiency observer below
                // picks it up.
                statsViewModel.efficiency.postValue(efficiency);
            }
            // With nothing planned the efficiency is 0, so the figures after it still load.
            if (planned != null && planned == 0) {
                statsViewModel.efficiency.postValue(0);
            }
            statsViewModel.efficiency.observe(this, val -> {
                if (val != null) {
                    tvEficiencia.setText(val + "%");

                    // Unproductive and purchase load only after a non-null efficiency, each inside
                    // the observer of the figure before it.
                    viewModel.unproductive().observe(this, unproductive -> {
                        if (unproductive != null) {
                            tvImproductivos.setText(String.valueOf(unproductive));

                            viewModel.purchase().observe(this, purchase -> {
                                if (purchase != null) {
                                    tvCompra.setText(purchase + "%");
                                }
                            });
                        }
                    });
                }

            });
        }
    }

    /**
     * The picker opens on today; its month is zero-based like Calendar.MONTH and is passed on
     * unchanged to loadGestiones.
     */
    public void onCalendarClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int month = calendar.get(Calendar.MONTH);
        final int year = calendar.get(Calendar.YEAR);

        new DatePickerDialog(this, (view1, year1, monthOfYear, dayOfMonth) -> {
            // Stops live updates first so a new location cannot pull the camera away from the
            // day's route.
            parseLiveQueryClient.unsubscribe(parseQuery);
            showProgress(true);
            pinUser.setVisibility(View.GONE);
            // Removes the previous day's markers, the route line and any running replay before the
            // new day loads.
            clearMap();
            loadGestiones(year1, monthOfYear, dayOfMonth);
        }, year, month, day).show();
    }

    public void onAnimationClick(View view) {
        showAnimationButton(false);
        // The animation needs at least two visits. reset and getPath(1) read index 1, and the
        // animator walks segments up to the last one.
        if (liVisitas.size() > 1) {
            // Sets the first segment from visit 0 to visit 1 and restarts the clock.
            markerAnimator.reset();

            // While this is true, every frame of run appends its point to the polyline.
            markerAnimator.recordingPath = true;
            showVisitInfo(this, 0);
            LatLng gerente = getPath(0);
            // Each run draws its route from a new line, starting at the first visit.
            markerAnimator.polylineOptions = new PolylineOptions();
            markerAnimator.polylineOptions.add(gerente).color(getResources().getColor(R.color.colorAccent, getTheme()))
                    .width(5).endCap(new RoundCap());

            // The animator reads this line's points each frame and sets them back with the new
            // point added.
            markerAnimator.polyline = map.addPolyline(markerAnimator.polylineOptions);

            LatLng custPoint = getPath(0);
            LatLng nextPoint = getPath(1);
            // Direction from the first visit to the second, in degrees east of true north.
            float bearing = getBearing(this, custPoint, nextPoint);

            // The moving marker the animator repositions each frame; it is removed again at the
            // end of the last segment.
            markerAnimator.marker = map.addMarker(new MarkerOptions().position(custPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.asesor))
                    .title(parseUser.getString("nombre"))
                    .snippet(getString(R.string.mi_recorrido)));

            // The camera is turned 20 degrees past the direction of travel: a bearing of 45 gives
            // 65.
            float cameraBearing = bearing + 20;
            // Keeps the current zoom if it is 16 or closer; a zoom of 12 becomes 16, a zoom of 18
            // stays 18.
            float zoom = (map.getCameraPosition().zoom >= 16f)
                    ? map.getCameraPosition().zoom : 16f;
            CameraPosition position =
                    new CameraPosition.Builder().target(custPoint).zoom(zoom)
                            .tilt(90).bearing(cameraBearing).build();
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
            // The animator is handed to CameraCallbackAdapter as the callback of this one-second
            // camera move.
            map.animateCamera(update, 1000, new CameraCallbackAdapter(markerAnimator));
        }
    }

    /**
     * clearMap uses map.clear, which also removes the client markers added by showClients; they
     * are not added again here.
     */
    public void onResetClick(View view) {
        clearMap();
        pinUser.setVisibility(View.VISIBLE);
        imReset.setVisibility(View.GONE);
        // Resubscribes the same query with the callback saved by setUpLocatLive, again only for
        // CREATE events.
        parseLiveQueryClient.subscribe(parseQuery).handleEvent(SubscriptionHandling.Event.CREATE, liveCallback);
        if (ultimaUbi != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ultimaUbi, 19f);
            map.moveCamera(update);
        }
        showAnimationButton(false);
    }

    /**
     * Client markers are added hidden and are not kept in any list; a client without an Ubicacion
     * point makes requireNonNull throw and stops the loop.
     */
    public void showClients(List<ClienteItem> items) {
        if (liClientes != null) {
            for (ClienteItem item : items) {
                final LatLng latLng = new LatLng(Objects
                        .requireNonNull(item.cliente.getParseGeoPoint("Ubicacion")).getLatitude(),
                        Objects.requireNonNull(item.cliente.getParseGeoPoint("Ubicacion")).getLongitude());
                if (map != null) {
                    map.addMarker(new MarkerOptions().position(latLng)
                            .title(item.cliente.getString("Nombre"))
                            .snippet(item.cliente.getString("Direccion"))
                            .visible(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_clie_visitado)));
                }
            }
        }
    }

    /**
     * Callback of the day query; it hides the progress circle before checking the result.
     */
    public void onGestionesLoaded(List<ParseObject> gestions, ParseException e) {
        progresCircle.setVisibility(View.GONE);
        if (e == null && !gestions.isEmpty()) {
            showAnimationButton(true);
            MarkerOptions cliOptions;
            for (ParseObject gestion : gestions) {
                cliOptions = new MarkerOptions();
                // A missing Tipo throws here; any type other than lunch, oficina or cliente gets
                // the bank icon.
                final String tipo = Objects.requireNonNull(gestion.getString("Tipo"));
                switch (tipo) {
                    case "lunch":
                        cliOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_almuerzo_visitado));
                        break;
                    case "oficina":
                        cliOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_oficina_visitada));
                        break;
                    case "cliente":
                        cliOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_clie_visitado));
                        break;
                    default:
                        cliOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_banco_visitado));
                }
                // Every activity needs Coord_Actividad, or requireNonNull throws and the remaining
                // markers are not added.
                final ParseGeoPoint parseGeoPoint = Objects.requireNonNull(gestion
                        .getParseGeoPoint("Coord_Actividad"));
                cliOptions.position(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                cliOptions.title(gestion.getString("Cliente"));
                // String concatenation writes a missing field as the text null in the snippet.
                cliOptions.snippet(NameFormat.capitalize(gestion.getString("Tipo")) + " " +
                        getString(R.string.hora_in) + " " + gestion.getString("hora_checkIn") + ", " +
                        getString(R.string.hora_out) + " " + gestion.getString("hora_checkOut") + ", " +
                        getString(R.string.actividad_realizada) + ": " + gestion.getString("Gestion") + ", " +
                        getString(R.string.descripcion) + " " + gestion.getString("Monto_Desc"));

                Marker marker = map.addMarker(cliOptions);
                // Markers go into liVisitas in query order, which is the order the replay follows.
                liVisitas.add(marker);
            }
            if (!liVisitas.isEmpty()) {
                // Centres on the first activity of the day at zoom 19.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(liVisitas.get(0).getPosition(), 19);
                map.moveCamera(cameraUpdate);
            }
            // From now on a tap on any marker shows its title and snippet in a message.
            map.setOnMarkerClickListener(this::onVisitMarkerClick);
        } else {
            // An empty list means no activities that day; any other failure, including a null
            // list, gets the generic error message.
            if (gestions != null && gestions.isEmpty()) {
                Utils.showMessage(this, getString(R.string.sin_clientes),
                        getString(R.string.sin_resultados));
            } else {
                Utils.showMessage(this, getString(R.string.oops), getString(R.string.algo_salio_mal));
            }
        }
    }

    public final void loadGestiones(int year1, int monthOfYear, int dayOfMonth) {
        // Shows the reset button as soon as a day is requested, before the results arrive.
        imReset.setVisibility(View.VISIBLE);
        ParseQuery<ParseObject> query = new ParseQuery<>("Gestion");
        String date = Utils.formatDate(year1, monthOfYear, dayOfMonth);
        // Exact match on the date text built by Utils.formatDate, unlike the monthly counts, which
        // match by substring.
        query.whereEqualTo("checkIn_Fecha", date);
        query.whereEqualTo("Usuario", parseUser);
        query.orderByAscending("hora_checkIn");
        query.findInBackground(this::onGestionesLoaded);
    }

    // Last known location of the user, then live updates for each new one.
    private void setUpLocatLive(ParseUser parseUser, GoogleMap map) {
        // A one-off fetch of the newest stored location, sorted by createdAt descending.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Locations");
        query.whereEqualTo("usuarioPointer", parseUser);
        query.orderByDescending("createdAt");
        query.getFirstInBackground(new UserLocationCallback(this, map, parseUser));

        // A separate query object for the subscription, stored so it can be unsubscribed and
        // resubscribed later.
        parseQuery = new ParseQuery<>("Locations");
        parseQuery.whereEqualTo("usuarioPointer", parseUser);

        SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
        SubscriptionHandling.HandleEventCallback<ParseObject> callback = (query1, object) -> {
            // Objects without a location point are ignored.
            ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("location");
            if (parseGeoPoint != null) {
                // Posted to the main looper because the camera and the pin image must be changed
                // on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> moveToLocation(parseGeoPoint));
            }
        };
        // Only CREATE events are handled; updates and deletions of Locations objects move nothing.
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE, callback);
        // Saved so onResetClick can subscribe again with the same behaviour.
        liveCallback = callback;
    }

    /**
     * On an error or a missing location point nothing changes; otherwise the camera animates to
     * the point and the pin shows the user's photo.
     */
    public void onLastLocation(GoogleMap map, ParseUser parseUser, ParseObject object, ParseException e) {
        if (e == null) {
            ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("location");
            if (parseGeoPoint != null) {
                ultimaUbi = new LatLng(parseGeoPoint.getLatitude(),
                        parseGeoPoint.getLongitude());
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ultimaUbi, 19f);
                map.animateCamera(update);
                Glide.with(this).load(parseUser.getParseFile("foto") == null ? null : parseUser.getParseFile("foto").getUrl())
                        .placeholder(R.mipmap.ic_profile)
                        .error(R.mipmap.ic_profile)
                        .into(imPinPic);
            }
        }
    }

    /**
     * Sends a push to every installation whose user is the shown user, carrying the current user's
     * objectId under sup and the location alert text.
     */
    private void pushNotificar(ParseUser parseUser) {
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("user", parseUser);

        ParseUser currentUser = ParseUser.getCurrentUser();
        JSONObject data = new JSONObject();
        try {
            data.put("action", "com.parse.push.intent.RECEIVE");
            data.put("sup", currentUser.getObjectId());
            data.put("alert", getString(R.string.mensaje_location));
            ParsePush push = new ParsePush();
            push.setQuery(pushQuery);
            push.setData(data);
            push.sendInBackground();
        } catch (JSONException e) {
            // A JSON error is only printed; the push is then not sent.
            e.printStackTrace();
        }
    }

    public void clearMap() {
        // Removes every marker and polyline, including client markers, the animator's marker and
        // the route line.
        map.clear();
        liVisitas.clear();
        // A running route animation stops with them: its camera move and its next frame.
        map.stopAnimation();
        mHandler.removeCallbacks(markerAnimator);
    }

    public final void showAnimationButton(boolean show) {
        imAnimation.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void showProgress(boolean show) {
        progresCircle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returning false leaves the map's default handling in place, so it also opens the info window
     * and centres on the marker.
     */
    public boolean onVisitMarkerClick(Marker marker) {
        Utils.showMessage(this, marker.getTitle(), marker.getSnippet());
        return false;
    }

    /**
     * Location.bearingTo gives the initial bearing in degrees east of true north, from -180 to
     * 180; the provider name plays no part in it.
     */
    public static float getBearing(UserLocationActivity activity, LatLng custPoint, LatLng nextPoint) {
        Location customerPosition = new Location("someLoc");
        customerPosition.setLatitude(custPoint.latitude);
        customerPosition.setLongitude(custPoint.longitude);

        Location nextPosition = new Location("someLoc");
        nextPosition.setLatitude(nextPoint.latitude);
        nextPosition.setLongitude(nextPoint.longitude);

        return customerPosition.bearingTo(nextPosition);
    }

    /**
     * Throws IndexOutOfBoundsException if index is not below liVisitas.size().
     */
    public static void showVisitInfo(UserLocationActivity activity, int index) {
        activity.liVisitas.get(index).showInfoWindow();
    }

    /**
     * Steps the camera from visit to visit over three seconds each; every stop but the last is
     * tilted 90, the last 0, and only the non-final moves chain to the next. With 3 visits,
     * position 0 and 1 use onCancelCallback, position 2 uses onLastMarker.
     */
    private void animateToNextMarker() {
        if (this.position < liVisitas.size()) {
            // Move camera.
            LatLng customerPoint = map.getCameraPosition().target;
            LatLng newCustomerPoint1 = getPath(this.position);
            float bearing = getBearing(this, customerPoint, newCustomerPoint1);
            final LatLng newCustomerPoint = getPath(this.position);
            System.out.println(" ------- " + this.position + " - "
                    + liVisitas.size() + " - " + bearing + " - "
                    + newCustomerPoint);
            float newTilt = this.position < liVisitas.size() - 1 ? 90 : 0;
            float latestZoom = map.getCameraPosition().zoom;

            CameraPosition position = new CameraPosition.Builder()
                    .target(newCustomerPoint).zoom(latestZoom)
                    .bearing(bearing).tilt(newTilt).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 3000,
                    (this.position == liVisitas.size() - 1) ? onLastMarker : onCancelCallback);
            liVisitas.get(this.position).showInfoWindow();
        }
    }

    /**
     * Position of the visit marker at that index; the index must be below liVisitas.size().
     */
    private LatLng getPath(int position) {
        return liVisitas.get(position).getPosition();
    }

    /**
     * Does nothing on finish or cancel, so the camera walk ends after the last visit.
     */
    public GoogleMap.CancelableCallback onLastMarker = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * A finished move advances position and starts the next one; a cancelled move, such as by
     * stopAnimation in clearMap, only logs and so ends the walk.
     */
    public GoogleMap.CancelableCallback onCancelCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            position++;
            // We need to check again the position because at this moment the pos may be equal to liVisitas size.
            animateToNextMarker();
        }

        @Override
        public void onCancel() {
            System.out.println("********** oncancel");
        }
    };

    /**
     * Moves the marker along one segment, from visit index to visit index + 1, over 1500 ms,
     * re-posting itself every 16 ms and then starting the next segment until the last visit is
     * reached.
     */
    public class MarkerAnimator implements Runnable {
        public final Interpolator interpolator = new LinearInterpolator();
        public int index = 0;
        /**
         * Camera tilt used for every segment after the first.
         */
        public float tilt = 90f;
        /**
         * Set at construction and overwritten by reset and at each new segment; frame progress is
         * measured from it.
         */
        public long start = SystemClock.uptimeMillis();
        public LatLng endLatLng = null;
        public LatLng beginLatLng = null;
        public boolean recordingPath = false;
        public PolylineOptions polylineOptions = new PolylineOptions();
        public Polyline polyline;
        public Marker marker;

        public final LatLng getDestLocation() {
            return liVisitas.get(index).getPosition();
        }

        /**
         * Needs index + 1 below liVisitas.size(), which is why a replay needs at least two visits.
         */
        public final LatLng getNextDestLocation() {
            return liVisitas.get((index + 1)).getPosition();
        }

        /**
         * Must run before the first frame, since run reads beginLatLng and endLatLng.
         */
        public void reset() {
            start = SystemClock.uptimeMillis();
            index = 0;
            endLatLng = getNextDestLocation();
            beginLatLng = getDestLocation();
        }

        @Override
        public void run() {
            // Calculate progress using interpolator.
            long elapsed = SystemClock.uptimeMillis() - start;   // milliseconds
            float pointDuration = 1500.0f; // milliseconds.
            // A linear interpolator returns t unchanged: 375 ms elapsed gives 0.25, putting the
            // point a quarter of the way from begin to end.
            float t = elapsed / pointDuration;
            double interPoint = interpolator.getInterpolation(t);
            // Straight blend of latitude and longitude: at 0.25 a begin latitude of 10 and end of
            // 12 gives 0.25 * 12 + 0.75 * 10 = 10.5.
            double lat = (interPoint * endLatLng.latitude)
                    + ((1 - interPoint) * beginLatLng.latitude);
            double lng = (interPoint * endLatLng.longitude)
                    + ((1 - interPoint) * beginLatLng.longitude);

            // Get the new point where the marker has to move to.
            LatLng nextLoc = new LatLng(lat, lng);
            marker.setPosition(nextLoc);
            if (recordingPath) {
                // If recording, paint a path.
                List<LatLng> points = polyline.getPoints();
                // The points are read, extended and set back, so the line grows by one vertex per
                // frame.
                points.add(nextLoc);
                polyline.setPoints(points);
            }

            if (interPoint < 1.0) {
                // Post the runnable again every 16 ms for a smooth map animation.
                mHandler.postDelayed(this, 16);
            } else {
                System.out.println("Move to next marker.... current = " + index
                        + " and size = " + liVisitas.size());
                // Segments run from index to index + 1, so another one exists while index is below
                // size - 2; with 4 visits, segments 0, 1 and 2 play and the replay stops after
                // segment 2.
                if (index < liVisitas.size() - 2) {
                    // swap from next to current and continue.
                    index++;

                    endLatLng = getNextDestLocation();
                    beginLatLng = getDestLocation();
                    start = SystemClock.uptimeMillis();
                    LatLng customerPoint = getDestLocation();
                    LatLng newCustomerPoint = getNextDestLocation();
                    float bearing = getBearing(UserLocationActivity.this, customerPoint, newCustomerPoint);
                    showVisitInfo(UserLocationActivity.this, index);
                    float cameraBearing = bearing + 20;
                    float latestZoom = map.getCameraPosition().zoom;
                    CameraPosition position = new CameraPosition.Builder()
                            .target(newCustomerPoint).zoom(latestZoom)
                            .bearing(cameraBearing).tilt(tilt).build();
                    // One-second camera move to the next destination, with no callback; the marker
                    // frames continue on their own.
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000, null);
                    start = SystemClock.uptimeMillis();
                    mHandler.postDelayed(markerAnimator, 16);

                } else {
                    // Last segment done: the final visit's info window opens, the moving marker is
                    // removed and pending frames are dropped, while the route line stays until
                    // clearMap.
                    index++;
                    showVisitInfo(UserLocationActivity.this, index);
                    markerAnimator.marker.remove();
                    mHandler.removeCallbacks(markerAnimator);
                }
            }
        }
    }
}
