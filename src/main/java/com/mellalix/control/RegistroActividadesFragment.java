/*
 * Runs a field-activity screen: the user checks in and out of client, lunch, office and bank
 * stops, each kept as a "Gestion" row in the Parse local datastore with its location and drawn as
 * a map marker. A row stays open while hora_checkOut holds the sin_definir text. The Almuerzo,
 * Banco, Oficina and EstadoVisita objects carry a visitaAbierta flag, set alongside the view
 * model's open flags that pick the visible buttons. S loads flags and chains observers, c0 builds
 * the views and starts location work, and x takes the map and draws closed rows. Handlers read
 * views and context set in c0, and the map that x sets and e0 clears.
 */
package com.mellalix.control;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import b.p.z;

import c.e.a.b.c.l.l.a0;
import c.e.a.b.c.l.l.b0;
import c.e.a.b.c.l.l.e_2;
import c.e.a.b.c.l.l.h_2;
import c.e.a.b.c.l.l.k_2;
import c.e.a.b.c.l.l.m0;
import c.e.a.b.c.l.l.n;
import c.e.a.b.c.l.l.w;
import c.e.a.b.c.l.l.x;
import c.e.a.b.c.m.r;
import c.e.a.b.g.a_2;
import c.e.a.b.g.f_2;
import c.e.a.b.k.i_2;
import app.events.ImageDimensions;
import app.events.ParseObjectHolder;
import app.events.state.ActivityStateViewModel;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseObject$52;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.boltsinternal.Task;
import com.parse.boltsinternal.Task$13;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * c0 passes this fragment to mapFragment.S0 as the c.e.a.b.h.d_2 it implements; x, its override,
 * is the one place that assigns map.
 */
public class RegistroActividadesFragment extends c.k.a.b_2 implements c.e.a.b.h.d_2 {
    /**
     * Read once when the fragment object is built. Every query and every new Gestion or Locations
     * row uses this user, except the Estado and EstadoVisita lookups in S, which read the current
     * user again.
     */
    public ParseUser currentUser = ParseUser.getCurrentUser();
    /**
     * Filled by onNearbyClientsFound, one holder per client with a location, and read by
     * onMarkerClick to find which client a tapped marker names. Each search appends to it, and
     * only a RESULT_OK for request 5 in T empties it, so earlier results keep matching until then.
     */
    public List<ParseObjectHolder> nearbyClients = new ArrayList<>();
    public a_2 fusedLocationClient;
    public LocationRequest locationRequest;
    public c.e.a.b.g.b_2 locationCallback;
    /**
     * Null until the first location arrives; the client, lunch, bank and office buttons check it
     * and show the sin_localizar message instead of checking in while it is null.
     */
    public ParseGeoPoint currentLocation;
    public Button cameraButton;
    public Button notesButton;
    /**
     * The object registered in startLocationUpdates and passed to fusedLocationClient.e in e0. It
     * forwards to locationCallback through a WeakReference, and locationCallback stays reachable
     * as long as this fragment keeps it in its field.
     */
    public c.e.a.b.g.b_2 weakLocationCallback;
    public SupportMapFragment mapFragment;
    /**
     * Null until x runs and again after e0. The methods that draw markers or move the camera check
     * it, except onNearbyClientsFound, which uses the googleMap captured when the search started.
     */
    public c.e.a.b.h.b_2 map;
    public View rootView;
    public FrameLayout clientFrame;
    public FrameLayout lunchFrame;
    public FrameLayout officeFrame;
    public FrameLayout bankFrame;
    public ProgressBar clientProgress;
    public ProgressBar lunchProgress;
    public ProgressBar officeProgress;
    public ProgressBar bankProgress;
    public LinearLayout buttonsLayout;
    public ActivityStateViewModel viewModel;
    public FloatingActionButton clientVisitFab;
    public FloatingActionButton clientCheckoutFab;
    public FloatingActionButton lunchVisitFab;
    public FloatingActionButton lunchCheckoutFab;
    public FloatingActionButton officeVisitFab;
    public FloatingActionButton officeCheckoutFab;
    public FloatingActionButton bankVisitFab;
    public FloatingActionButton bankCheckoutFab;
    /**
     * Holds the last nearby-client dialog opened by onMarkerClick, so that a new one can dismiss
     * it first; other dialogs in this class are not stored here.
     */
    public Dialog activeDialog;
    /**
     * The open Gestion rows found by onLunchLoaded, onBankLoaded, onOfficeLoaded and
     * onClientLoaded. The checkout buttons and marker taps act on them, and while one is null its
     * checkout button does nothing.
     */
    public ParseObject lunchActivity;
    public ParseObject bankActivity;
    public ParseObject officeActivity;
    public ParseObject clientActivity;
    public Context context;
    public LottieAnimationView restingAnimation;
    public FrameLayout contentFrame;

    public RegistroActividadesFragment() {
        // For each location in the result it stores the point in currentLocation, saves a
        // Locations row and may move the camera, but only while map is non-null. Readings that
        // arrive before x or after e0 are dropped entirely, and currentLocation keeps its old
        // value.
        locationCallback = new c.e.a.b.g.b_2() {
            @Override
            public void a(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.d) {
                    if (location != null && map != null) {
                        currentLocation = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                        // One Locations row is saved per reading, so a result carrying three
                        // readings saves three rows and may move the camera up to three times.
                        saveLocation(currentLocation);

                        // Camera rule, shared with requestCurrentLocation: a zoom equal to map.g()
                        // or map.h() leads to map.c(r.u0(point, 15)). A zoom of exactly 15 leads
                        // to the same call with the zoom read back from map.f().e. Any other zoom,
                        // say 12.5, leaves the camera where it is.
                        float zoomActualizado = map.f().e;
                        if (zoomActualizado == map.g()) {
                            map.c(r.u0(latLng, 15f));
                        } else {
                            zoomActualizado = map.f().e;
                            if (zoomActualizado == map.h()) {
                                map.c(r.u0(latLng, 15f));
                            } else {
                                zoomActualizado = map.f().e;
                                if (zoomActualizado == 15f) {
                                    map.c(r.u0(latLng, map.f().e));
                                }
                            }
                        }
                    }
                }
            }
        };
        // Built in the constructor, so it exists before c0 or PermissionResultListener.b call
        // startLocationUpdates, and e0 can hand the same object to fusedLocationClient.e.
        weakLocationCallback = new WeakLocationCallback(locationCallback);
    }

    /**
     * Assigns context, rootView and all view fields before anything reads them, so the observers
     * registered in S and every click handler depend on this having run. It then configures and
     * starts location work, wires the buttons and unpins the previous day's Gestion rows.
     */
    @Override
    public View c0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.registro_actividades_fragment, container, false);
        rootView = v;
        context = v.getContext();

        buttonsLayout = v.findViewById(R.id.todosBotones);

        clientProgress = (ProgressBar) v.findViewById(R.id.progressCliente);
        lunchProgress = (ProgressBar) v.findViewById(R.id.progressAlmuerzo);
        officeProgress = (ProgressBar) v.findViewById(R.id.progressOficina);
        bankProgress = (ProgressBar) v.findViewById(R.id.progressBanco);

        clientFrame = (FrameLayout) v.findViewById(R.id.VisitaCliente);
        lunchFrame = (FrameLayout) v.findViewById(R.id.Almuerzo);
        officeFrame = (FrameLayout) v.findViewById(R.id.Oficina);
        bankFrame = (FrameLayout) v.findViewById(R.id.Banco);

        cameraButton = (Button) v.findViewById(R.id.btnCamara);
        notesButton = (Button) v.findViewById(R.id.btnNotas);

        clientCheckoutFab = (FloatingActionButton) v.findViewById(R.id.visitaClienteOut);
        clientVisitFab = (FloatingActionButton) v.findViewById(R.id.visitaCliente);

        lunchCheckoutFab = (FloatingActionButton) v.findViewById(R.id.visitaAlmuerzoOut);
        lunchVisitFab = (FloatingActionButton) v.findViewById(R.id.visitaAlmuerzo);

        officeCheckoutFab = (FloatingActionButton) v.findViewById(R.id.visitaOficinaOut);
        officeVisitFab = (FloatingActionButton) v.findViewById(R.id.visitaOficina);

        bankCheckoutFab = (FloatingActionButton) v.findViewById(R.id.visitaBancoOut);
        bankVisitFab = (FloatingActionButton) v.findViewById(R.id.visitaBanco);

        restingAnimation = (LottieAnimationView) v.findViewById(R.id.ltResting);
        contentFrame = (FrameLayout) v.findViewById(R.id.fmContenido);

        // Location updates every 5000 ms, at most every 3000 ms, priority 100
        locationRequest = new LocationRequest();
        LocationRequest.c(5000L);
        locationRequest.e = 5000L;

        // f is derived from the 5000 ms value only while g is false, as (long) (5000 / 6.0) = 833.
        // The block below then sets g to true and f to 3000, so the request leaves here with f at
        // 3000.
        if (!locationRequest.g) {
            locationRequest.f = (long) (5000L / 6.0);
        }

        LocationRequest mLocationRequest = this.locationRequest;
        LocationRequest.c(3000L);
        mLocationRequest.g = true;
        mLocationRequest.f = 3000L;

        locationRequest.b(100);

        // Created from the inflated view's context; startLocationUpdates, requestCurrentLocation
        // and e0 all go through this one client.
        fusedLocationClient = c.e.a.b.g.c_2.b(context);

        mapFragment = (SupportMapFragment) r().H(R.id.gmap);
        if (mapFragment != null) {
            mapFragment.S0(this);
        }

        // Only fine location is tested here, while the other checks in this class accept coarse as
        // well. If fine is not granted, both permissions are requested, and
        // PermissionResultListener.b later runs requestCurrentLocation and startLocationUpdates,
        // the same two calls made directly in the else branch.
        if (C0().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermissions();
        } else {
            requestCurrentLocation();
            startLocationUpdates();
        }


        // Needs both a known location and the map. It then shows the client progress bar, hides
        // the lunch, office and bank frames and starts the nearby-client search. Without them the
        // layout returns to idle through resetButtons, and r.r0 gets the sin_localizar title and
        // message.
        clientVisitFab.setOnClickListener(view -> {
            if (currentLocation != null && map != null) {
                showLoadingState();
                hideVisitFrames();
                findNearbyClients(currentLocation, map, context);
            } else {
                resetButtons();
                r.r0(context,
                        context.getString(R.string.sin_localizar),
                        context.getString(R.string.sin_localizar_mensaje));
            }

        });

        // clientActivity is non-null only after onClientLoaded has found the open client row, so a
        // tap before that does nothing.
        clientCheckoutFab.setOnClickListener(view -> {
            if (clientActivity != null) {
                openVisitForm(clientActivity);
            }
        });

        // The camera and notes buttons are switched by setCameraAndNotesVisible: on when a client
        // visit is opened or loaded, off after the visit form returns RESULT_OK. Their handlers do
        // not check for an open visit themselves.
        cameraButton.setOnClickListener(this::onCameraClick);

        notesButton.setOnClickListener(view -> showNotesDialog(context, rootView));

        lunchVisitFab.setOnClickListener(this::onLunchClick);

        // The lunch, bank and office checkout buttons act only after queryOpenLunchActivity,
        // queryOpenBankActivity or onOfficeStateChanged has stored the open row. Each opens a
        // confirmation dialog rather than checking out at once.
        lunchCheckoutFab.setOnClickListener(view -> {
            if (lunchActivity != null) {
                confirmLunchCheckout(lunchActivity);
            }
        });

        bankVisitFab.setOnClickListener(this::onBankClick);

        bankCheckoutFab.setOnClickListener(view -> {
            if (bankActivity != null) {
                confirmBankCheckout(bankActivity);
            }
        });

        officeVisitFab.setOnClickListener(this::onOfficeClick);

        officeCheckoutFab.setOnClickListener(view -> {
            if (officeActivity != null) {
                confirmOfficeCheckout(officeActivity);
            }
        });

        // Remove yesterday's activities from the local datastore
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Yesterday is computed by subtracting one calendar day and formatting as dd-MM-yyyy in
        // the default locale. Rows from two or more days back, or with checkIn_Fecha in any other
        // text form, are not matched here and stay pinned.
        Calendar fechaActual = Calendar.getInstance();
        fechaActual.add(Calendar.DAY_OF_MONTH, -1);
        String fechaAyer = formatoFecha.format(fechaActual.getTime());

        ParseQuery<ParseObject> query = new ParseQuery<>("Gestion");
        query.fromLocalDatastore();
        query.builder.includes.add("ClientePointer");
        query.builder.where.put("checkIn_Fecha", fechaAyer);
        query.builder.where.put("Usuario", currentUser);
        // Each matched row is unpinned from the local datastore only, so nothing is deleted on the
        // server, and a query error leaves every row pinned.
        query.findInBackground((matchedActivities, e) -> {
            if (e == null) {
                for (ParseObject objetoFecha : matchedActivities) {
                    objetoFecha.unpinInBackground();
                }
            }
        });

        return rootView;
    }

    // Registers weakLocationCallback for location updates on the current thread's looper
    public final void startLocationUpdates() {
        // Either fine or coarse permission is enough to register; with neither, the method returns
        // and nothing is registered.
        if (b.h.e.a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && b.h.e.a_2.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        a_2 locationManager1 = fusedLocationClient;
        LocationRequest locationRequest1 = locationRequest;
        c.e.a.b.g.b_2 locationCallback1 = weakLocationCallback;
        c.e.a.b.f.d.r requestWrapper = new c.e.a.b.f.d.r(locationRequest1, c.e.a.b.f.d.r.o, null, false, false, false, null, false, false, null, Long.MAX_VALUE);
        Looper looper = Looper.myLooper();
        // Looper.myLooper() returns null on a thread without a looper, which makes this check's
        // condition false. The callers, c0 and PermissionResultListener.b, supply the looper of
        // the thread they run on, and it is paired with weakLocationCallback in the h_2 holder.
        r.B(looper != null, "Can't create handler inside thread that has not called Looper.prepare()");
        Looper looper1 = looper;
        String simpleName = c.e.a.b.g.b_2.class.getSimpleName();
        r.y(locationCallback1, "Listener must not be null");
        r.y(looper1, "Looper must not be null");
        r.y(simpleName, "Listener type must not be null");
        h_2 locationListenerHolder = new h_2(looper1, locationCallback1, simpleName);
        f_2 unregisterFunction = new f_2(locationManager1, locationListenerHolder);
        c.e.a.b.g.d_2 registerFunction = new c.e.a.b.g.d_2(locationManager1, unregisterFunction, locationCallback1, null, requestWrapper, locationListenerHolder);
        k_2 registrationBuilder = new k_2(null);

        registrationBuilder.a = registerFunction;
        registrationBuilder.b = unregisterFunction;
        registrationBuilder.d = locationListenerHolder;
        boolean z = true;
        r.q(true, "Must set register function");
        r.q(registrationBuilder.b != null, "Must set unregister function");
        r.q(registrationBuilder.d != null ? z : false, "Must set holder");
        h_2.a_2 registerListenerKey = registrationBuilder.d.c_4;
        r.y(registerListenerKey, "Key must not be null");
        c.e.a.b.c.l.l.j_2 registerMethod = new b0(registrationBuilder, registrationBuilder.d, null, registrationBuilder.e);
        n unregisterMethod = new a0(registrationBuilder, registerListenerKey);
        Runnable runnable = registrationBuilder.c_4;
        r.y(registerMethod.a.c_4, "Listener has already been released.");
        r.y(unregisterMethod.a, "Listener has already been released.");
        e_2 apiManager = locationManager1.h;
        // The operation is posted as message 8 on apiManager.m, an Android Handler, so this method
        // returns once the message is queued. completionSource is not read again here, so the
        // caller learns nothing about the outcome.
        i_2<Void> completionSource = new i_2<>();
        m0 registerOperation = new m0(new x(registerMethod, unregisterMethod, runnable), completionSource);
        Handler handler = apiManager.m;
        handler.sendMessage(handler.obtainMessage(8, new w(registerOperation, apiManager.h.get(), locationManager1)));
    }

    /**
     * Stores the map before the permission check, so map is non-null from here on even without
     * location permission. With fine or coarse granted it also calls map.j(true), draws the closed
     * rows via loadTodayActivities, and attaches onMarkerClick through map.k, the only place that
     * method is attached.
     */
    @Override
    public void x(final c.e.a.b.h.b_2 googleMap) {
        map = googleMap;
        if (b.h.e.a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && b.h.e.a_2.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.j(true);
        loadTodayActivities();
        map.k(this::onMarkerClick);

    }

    /**
     * Handles results by request code: 5 is what openVisitForm starts FormularioVisita with, and
     * 23 is what openImagePicker passes to kR2.b. Any other code or result passes both checks
     * untouched.
     */
    @Override
    public void T(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            // After a finished client visit the old candidates are dropped, so tapping their
            // markers no longer finds a client. clientVisitOpen gets false, whose branch in S
            // clears the EstadoVisita flag and moves on to lunch. Closed rows are redrawn after
            // map.e(), and the camera and notes buttons are hidden.
            nearbyClients.clear();
            viewModel.clientVisitOpen.i(false);
            map.e();
            loadTodayActivities();
            setCameraAndNotesVisible(false);
            r.r0(context, context.getString(R.string.visita_exito),
                    context.getString(R.string.visita_exito_mensaje));
        }

        // A photo selection is not stored until the user confirms in this dialog, and cancelling
        // discards it. data must be non-null because savePhotos reads the selection list from it.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK && data != null) {
            AlertDialog.Builder alertacfg = new AlertDialog.Builder(context);
            alertacfg.setTitle(context.getString(R.string.guardarFotos));
            alertacfg.setMessage(context.getString(R.string.guardarFotos_message));
            alertacfg.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> dialog.cancel());
            alertacfg.setPositiveButton(context.getString(R.string.guardar),
                    (dialog, which) -> savePhotos(data, dialog, which));
            alertacfg.create().show();
        }
    }

    /**
     * Creates viewModel and reads the Estado and EstadoVisita objects of the current user, handing
     * results and errors to the view model. The observers registered next touch restingAnimation,
     * contentFrame and the buttons, which c0 assigns, so they must not deliver a value before c0
     * has run.
     */
    @Override
    public void S(Bundle paramBundle) {
        super.S(paramBundle);
        viewModel = new z(C0()).a(ActivityStateViewModel.class);
        ParseUser estadoUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> estadoQuery = new ParseQuery<>("Estado");
        estadoQuery.fromLocalDatastore();
        estadoQuery.builder.where.put("User", estadoUser);
        estadoQuery.getFirstInBackground((estado, e) -> viewModel.onEstadoLoaded(estado, e));
        // When userActive is true, true goes to toggleRestingView, which shows contentFrame and
        // hides restingAnimation; when it is false, the animation is shown instead.
        viewModel.userActive.e(L(), aBoolean -> {
            if (aBoolean) {
                toggleRestingView(true);
                Log.i("estado", "activo");
            } else {
                toggleRestingView(false);
                Log.i("estado", "inactivo");
            }
        });
        ParseUser estadoVisitaUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> estadoVisitaQuery = new ParseQuery<>("EstadoVisita");
        estadoVisitaQuery.fromLocalDatastore();
        estadoVisitaQuery.builder.where.put("User", estadoVisitaUser);
        estadoVisitaQuery.getFirstInBackground((estadoVisita, e) -> viewModel.onEstadoVisitaLoaded(estadoVisita, e));
        // Observers form a priority chain of client, lunch, bank and office, and each later kind
        // is observed only after every earlier one has reported false. Example: client false and
        // lunch true shows only the lunch checkout button and queries its row, and the bank and
        // office observers are not registered in that pass. Only when all four report false does
        // onOfficeStateChanged call resetButtons.
        viewModel.clientVisitOpen.e(L(), visitaAbiertaCliente -> {
            if (visitaAbiertaCliente) {
                showClientCheckoutState();
                loadOpenClientActivity();
            } else {
                // Each false value rewrites visitaAbierta as false on EstadoVisita, even when it
                // already held false.
                setClientVisitOpen(false);

                // Each false state registers the next kind's observer again, so the one before
                // goes first and only one of each kind runs.
                viewModel.getLunchVisitOpen().removeObservers(L());
                viewModel.getLunchVisitOpen().e(L(), visitaAbiertaAlmuerzo -> {
                    if (visitaAbiertaAlmuerzo) {
                        showLunchCheckoutState();
                        queryOpenLunchActivity();
                    } else {
                        setLunchVisitOpen(false);


                        viewModel.getBankVisitOpen().removeObservers(L());
                        viewModel.getBankVisitOpen().e(L(), visitaAbiertaBanco -> {
                            if (visitaAbiertaBanco) {
                                showBankCheckoutState();
                                queryOpenBankActivity();
                            } else {
                                setBankVisitOpen(false);

                                viewModel.getOfficeVisitOpen().removeObservers(L());
                                viewModel.getOfficeVisitOpen().e(L(), visitaAbiertaOficina -> onOfficeStateChanged(visitaAbiertaOficina));
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * Loads the first Banco object of currentUser from the local datastore, sets its visitaAbierta
     * and pins it again. No Banco object is created here: when none is pinned,
     * getFirstInBackground reports an error and the flag is not stored anywhere.
     */
    public final void setBankVisitOpen(final boolean fVisitaAlmuerzo) {
        ParseQuery<ParseObject> query1 = new ParseQuery<>("Banco");
        query1.fromLocalDatastore();
        query1.builder.where.put("User", currentUser);
        query1.getFirstInBackground((objectLunch, eLunch) -> {
            if (eLunch == null) {
                objectLunch.put("visitaAbierta", fVisitaAlmuerzo);
                objectLunch.pinInBackground();
            }
        });
    }

    /**
     * Writes a constant false under PowerSellApp and nothing else. Open rows and button states are
     * not put into outState; they are read again through the datastore queries started in S.
     */
    @Override
    public void t0(Bundle outState) {
        boolean mPowerSaveMode = false;
        outState.putBoolean("PowerSellApp", mPowerSaveMode);
    }

    /**
     * Passes weakLocationCallback to fusedLocationClient.e, forwards e0 to mapFragment, and nulls
     * map and rootView. context and the view fields are kept, so a Parse callback that finishes
     * later still finds them, but its map work is skipped.
     */
    @Override
    public void e0() {
        super.e0();
        fusedLocationClient.e(weakLocationCallback);
        mapFragment.e0();
        map = null;
        rootView = null;
    }

    /**
     * Shows the office progress bar and hides the other frames before asking. The cancel button, a
     * missing location and a missing map each restore the idle layout through resetButtons, while
     * a confirmed check-in leaves the display to the office observer.
     */
    public void onOfficeClick(View viewOffice) {
        officeProgress.setVisibility(View.VISIBLE);
        officeVisitFab.setVisibility(View.GONE);
        officeCheckoutFab.setVisibility(View.GONE);
        lunchFrame.setVisibility(View.GONE);
        clientFrame.setVisibility(View.GONE);
        bankFrame.setVisibility(View.GONE);

        // The location is captured at tap time, so the row gets the position from when the button
        // was pressed, even if newer locations arrive while the dialog is open; onBankClick and
        // onLunchClick do the same.
        ParseGeoPoint officeLocation = this.currentLocation;
        if (officeLocation != null && map != null) {

            AlertDialog.Builder alerta = new AlertDialog.Builder(context);
            alerta.setTitle(context.getString(R.string.oficina_title));
            alerta.setMessage(context.getString(R.string.oficina_title_mensaje));
            alerta.setIcon(R.drawable.marker_oficina_visitada);

            alerta.setPositiveButton(context.getString(R.string.si_marcar), (dialog, which) -> {
                dialog.cancel();
                checkInOffice(officeLocation);

            });

            alerta.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> {
                dialog.cancel();
                resetButtons();
            });
            alerta.create().show();
        } else {
            resetButtons();
            r.r0(context,
                    context.getString(R.string.sin_localizar),
                    context.getString(R.string.sin_localizar_mensaje));
        }
    }

    /**
     * Creates the open office row locally. hora_checkOut set to the sin_definir text marks it
     * open, and the Gestion text "*" plus R.string.Oficina is what onOfficeStateChanged queries
     * and onMarkerClick matches. Tipo uses R.string.oficina, the text onTodayActivitiesLoaded
     * compares after checkout. The row is only pinned here; saveEventually happens at checkout.
     */
    public final void checkInOffice(ParseGeoPoint parseGeoPoint) {
        ParseObject parseObject = new ParseObject("Gestion");
        parseObject.put("Usuario", currentUser);
        parseObject.put("Coord_Actividad", parseGeoPoint);
        parseObject.put("checkIn_Fecha", r.Z());
        parseObject.put("hora_checkIn", r.c0());
        parseObject.put("Cliente", "");
        parseObject.put("Tipo", context.getString(R.string.oficina));
        parseObject.put("Gestion", "*" + context.getString(R.string.Oficina));
        parseObject.put("Monto_Desc", "");
        parseObject.put("Descripcion", "");
        parseObject.put("hora_checkOut", context.getString(R.string.sin_definir));
        // requireNonNull throws when the user has no Ciudad. Because this comes before
        // pinInBackground, in that case no row is pinned and no flag is set; the lunch and bank
        // check-ins behave the same.
        parseObject.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        parseObject.pinInBackground();

        if (map != null) {
            map.e();
        }

        // The Oficina flag and officeVisitOpen are set to true once the pin has been started,
        // without waiting for it to finish. onOfficeStateChanged, chained in S, handles true by
        // showing the checkout button and querying this row.
        setOfficeVisitOpen(true);
        viewModel.officeVisitOpen.i(true);
    }

    /**
     * Same pattern as setBankVisitOpen on the Oficina class: it updates the user's first pinned
     * object and does nothing when none exists.
     */
    public final void setOfficeVisitOpen(boolean fVisitaAlmuerzo) {
        ParseQuery<ParseObject> query2 = new ParseQuery<>("Oficina");
        query2.fromLocalDatastore();
        query2.builder.where.put("User", currentUser);
        query2.getFirstInBackground((objectLunch, eLunch) -> {
            if (eLunch == null) {
                objectLunch.put("visitaAbierta", fVisitaAlmuerzo);
                objectLunch.pinInBackground();
            }
        });
    }

    /**
     * Same steps as checkInOffice, with Tipo from R.string.lunch and Gestion set to "*" plus
     * R.string.almuerzo, the text queryOpenLunchActivity and onMarkerClick's lunch branch look
     * for.
     */
    public final void checkInLunch(ParseGeoPoint parseGeoPoint) {
        ParseObject parseObject = new ParseObject("Gestion");
        parseObject.put("Usuario", currentUser);
        parseObject.put("Coord_Actividad", parseGeoPoint);
        parseObject.put("checkIn_Fecha", r.Z());
        parseObject.put("hora_checkIn", r.c0());
        parseObject.put("Cliente", "");
        parseObject.put("Tipo", context.getString(R.string.lunch));
        parseObject.put("Gestion", "*" + context.getString(R.string.almuerzo));
        parseObject.put("Monto_Desc", "");
        parseObject.put("Descripcion", "");
        parseObject.put("hora_checkOut", context.getString(R.string.sin_definir));
        parseObject.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        parseObject.pinInBackground();

        if (map != null) {
            map.e();
        }

        setLunchVisitOpen(true);
        Log.i("visitaAlmuerzo", "trues");
        viewModel.lunchVisitOpen.i(true);

    }

    /**
     * Sets visitaAbierta on the user's first pinned Almuerzo object; with none pinned the query
     * errors and nothing is written.
     */
    public final void setLunchVisitOpen(final boolean fVisitaAlmuerzo) {
        ParseQuery<ParseObject> query1 = new ParseQuery<>("Almuerzo");
        query1.fromLocalDatastore();
        query1.builder.where.put("User", currentUser);
        query1.getFirstInBackground((objectLunch, eLunch) -> {
            if (eLunch == null) {
                objectLunch.put("visitaAbierta", fVisitaAlmuerzo);
                objectLunch.pinInBackground();
            }
        });
    }

    /**
     * Mirror of onOfficeClick for the bank. The location is captured at tap time, cancel or a
     * missing location resets the layout, and confirmation calls checkInBank.
     */
    public void onBankClick(View viewBank) {
        bankProgress.setVisibility(View.VISIBLE);
        bankVisitFab.setVisibility(View.GONE);
        bankCheckoutFab.setVisibility(View.GONE);
        lunchFrame.setVisibility(View.GONE);
        officeFrame.setVisibility(View.GONE);
        clientFrame.setVisibility(View.GONE);

        ParseGeoPoint bankLocation = this.currentLocation;
        if (bankLocation != null && map != null) {

            AlertDialog.Builder alerta = new AlertDialog.Builder(context);
            alerta.setTitle(context.getString(R.string.banco_title));
            alerta.setMessage(context.getString(R.string.banco_title_mensaje));
            alerta.setIcon(R.drawable.marker_banco_visitado);

            alerta.setPositiveButton(context.getString(R.string.si_marcar), (dialog, which) -> {
                dialog.cancel();
                checkInBank(bankLocation);
            });

            alerta.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> {
                dialog.cancel();
                resetButtons();
            });
            alerta.create().show();
        } else {
            resetButtons();
            r.r0(context,
                    context.getString(R.string.sin_localizar),
                    context.getString(R.string.sin_localizar_mensaje));
        }
    }

    /**
     * Bank check-in: Tipo comes from R.string.banco_ while Gestion is "*" plus R.string.banco, two
     * different resources. The open-row query and onMarkerClick use the second;
     * onTodayActivitiesLoaded compares Tipo with the first.
     */
    public final void checkInBank(ParseGeoPoint parseGeoPoint) {
        ParseObject parseObject = new ParseObject("Gestion");
        parseObject.put("Usuario", currentUser);
        parseObject.put("Coord_Actividad", parseGeoPoint);
        parseObject.put("checkIn_Fecha", r.Z());
        parseObject.put("hora_checkIn", r.c0());
        parseObject.put("Cliente", "");
        parseObject.put("Tipo", context.getString(R.string.banco_));
        parseObject.put("Gestion", "*" + context.getString(R.string.banco));
        parseObject.put("Monto_Desc", "");
        parseObject.put("Descripcion", "");
        parseObject.put("hora_checkOut", context.getString(R.string.sin_definir));
        parseObject.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        parseObject.pinInBackground();
        if (map != null) {
            map.e();
        }
        setBankVisitOpen(true);
        viewModel.bankVisitOpen.i(true);
    }

    /**
     * Mirror of onOfficeClick for lunch, ending in checkInLunch on confirmation.
     */
    public void onLunchClick(View viewLunch) {
        lunchProgress.setVisibility(View.VISIBLE);
        lunchVisitFab.setVisibility(View.GONE);
        lunchCheckoutFab.setVisibility(View.GONE);
        clientFrame.setVisibility(View.GONE);
        officeFrame.setVisibility(View.GONE);
        bankFrame.setVisibility(View.GONE);

        ParseGeoPoint lunchLocation = this.currentLocation;
        if (lunchLocation != null && map != null) {

            AlertDialog.Builder alerta = new AlertDialog.Builder(context);
            alerta.setTitle(context.getString(R.string.almuerzo_title));
            alerta.setMessage(context.getString(R.string.almuerzo_title_mensaje));
            alerta.setIcon(R.drawable.marker_almuerzo_visitado);

            alerta.setPositiveButton(context.getString(R.string.si_marcar), (dialog, which) -> {
                dialog.cancel();
                checkInLunch(lunchLocation);
            });

            alerta.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> {
                dialog.cancel();
                resetButtons();
            });
            alerta.create().show();
        } else {
            resetButtons();
            r.r0(context,
                    context.getString(R.string.sin_localizar),
                    context.getString(R.string.sin_localizar_mensaje));
        }
    }

    /**
     * Shows the guardado_nota text through r.s0 with E0()'s application context, but only when the
     * pin succeeded; a failed pin shows nothing. saveNote uses this one after replacing an
     * existing note.
     */
    public void showNoteSavedToast(Context context, ParseException e) {
        if (e == null) {
            r.s0(E0().getApplicationContext(), context.getString(R.string.guardado_nota));
        }
    }

    /**
     * Same behaviour as showNoteSavedToast; saveNote uses this one on the path where no earlier
     * note could be loaded.
     */
    public void showNoteSavedToastFromDialog(Context context, ParseException e) {
        if (e == null) {
            r.s0(E0().getApplicationContext(), context.getString(R.string.guardado_nota));
        }
    }

    /**
     * Searches the locally pinned Clientes near locationPoint and hands the results, or the error,
     * to onNearbyClientsFound together with the map and context captured now.
     */
    public final void findNearbyClients(ParseGeoPoint locationPoint, c.e.a.b.h.b_2 googleMap, Context context) {
        ParseQuery<ParseObject> query = new ParseQuery<>("Clientes");
        query.fromLocalDatastore();
        String miUbicacion = currentUser.getString("Ciudad");
        // Zona must equal the user's Ciudad string, the same value that check-ins write into Zona;
        // clients stored under another zone text are not found even when they are close by.
        query.builder.where.put("Zona", miUbicacion);
        ParseQuery.State.Builder stateBuilder = query.builder;
        // $nearSphere orders matches by distance from locationPoint, nearest first, and the
        // $maxDistance bound that follows is compared in radians, the unit Parse geo queries use.
        stateBuilder.addConditionInternal("Ubicacion", "$nearSphere", locationPoint);
        stateBuilder.addConditionInternal("Ubicacion", "$maxDistance", 1.5696123057604773e-05);
        query.findInBackground((clients, e) -> onNearbyClientsFound(googleMap, context, locationPoint, clients, e));
    }

    /**
     * Forwards the low-memory call to mapFragment.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    /**
     * Configures the picker through kR2 and starts it with request code 23, which T answers by
     * offering to save the chosen photos. The selection listener set here only writes the chosen
     * paths to the log and stores nothing.
     */
    public final void openImagePicker() {
        c.m.a.a_2 matisse = new c.m.a.a_2(this);

        Set<c.m.a.b_2> mimeTypes = c.m.a.b_2.f();
        c.m.a.k_2 kR2 = new c.m.a.k_2(matisse, mimeTypes, true);

        c.m.a.n.a.e_2 mSelectionSpec = kR2.b;
        mSelectionSpec.f = true;
        mSelectionSpec.k = true;
        kR2.c(4);


        c.m.a.n.a.b_2 mFilter;
        mFilter = new c.m.a.n.a.b_2(true, "com.example.fieldapp.provider", "userId");
        kR2.b.l = mFilter;
        kR2.a(new ImageDimensions(320, 320, 5242880));
        // The grid size comes from the grid_expected_size dimension in pixels, truncated to whole
        // pixels by the int cast.
        int size = (int) H().getDimension(R.dimen.grid_expected_size);
        c.m.a.n.a.e_2 gridSpec = kR2.b;
        gridSpec.n = size;
        gridSpec.e = -1;
        kR2.d(0.85f);

        c.m.a.o.c_2 mListener = (path, pathList) -> Log
            .e("onSelected", "onSelected: pathList=" + String.valueOf(pathList));
        kR2.b.r = mListener;

        c.m.a.l.a.a_2 mEngine;
        mEngine = new c.m.a.l.a.a_2();
        kR2.b.p = mEngine;
        kR2.b(23);
    }

    /**
     * Forwards location results to a callback it holds only weakly. The registered wrapper
     * therefore does not by itself keep locationCallback, and through it this fragment, reachable;
     * the fragment's own field does that. Once the target is collected, results are dropped
     * silently.
     */
    public static class WeakLocationCallback extends c.e.a.b.g.b_2 {
        public WeakReference<c.e.a.b.g.b_2> callbackRef;

        public WeakLocationCallback(c.e.a.b.g.b_2 callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void a(LocationResult locationResult) {
            WeakReference<c.e.a.b.g.b_2> ref = callbackRef;
            if (ref != null && ref.get() != null) {
                callbackRef.get().a(locationResult);
            }
        }
    }

    /**
     * Finds the open lunch row: checkIn_Fecha equal to the current r.Z() value, this user,
     * hora_checkOut still the sin_definir text, and Gestion "*" plus R.string.almuerzo. A row
     * opened under an earlier r.Z() value is not found, and onLunchLoaded then resets the buttons
     * and clears the Almuerzo flag.
     */
    public final void queryOpenLunchActivity() {
        ParseQuery<ParseObject> queryClient = new ParseQuery<>("Gestion");
        queryClient.fromLocalDatastore();
        String fechaActual = r.Z();
        queryClient.builder.where.put("checkIn_Fecha", fechaActual);
        queryClient.builder.where.put("Usuario", currentUser);
        queryClient.builder.where.put("hora_checkOut", context.getString(R.string.sin_definir));
        String gestionAlmuerzoSinDefinir = "*" + context.getString(R.string.almuerzo);
        queryClient.builder.where.put("Gestion", gestionAlmuerzoSinDefinir);
        queryClient.getFirstInBackground((objectLunch, e) -> onLunchLoaded(objectLunch, e));
    }

    /**
     * The marker title is the stored "*"-prefixed Gestion, so tapping it hits onMarkerClick's
     * lunch branch and offers checkout. On error the flag is cleared and the buttons are reset, so
     * a flag with no matching row does not keep the checkout state.
     * Without a map (not ready yet, or the view destroyed) no marker is drawn.
     */
    public void onLunchLoaded(ParseObject objectLunch, ParseException e) {
        if (e == null) {
            // lunchActivity is kept even when no marker can be drawn, so the checkout button still
            // works without a map or without Coord_Actividad.
            lunchActivity = objectLunch;
            ParseGeoPoint parseGeoLunch = objectLunch.getParseGeoPoint("Coord_Actividad");
            if (parseGeoLunch != null && map != null) {
                c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                markerOptions.g = r.Q(R.drawable.marker_almue_out);
                markerOptions.c(new LatLng(parseGeoLunch.latitude, parseGeoLunch.longitude));
                markerOptions.e = objectLunch.getString("Gestion");
                markerOptions.f = context.getString(R.string.hora_in) + " " + objectLunch.getString("hora_checkIn");
                map.a(markerOptions);
            }
        } else {
            resetButtons();
            setLunchVisitOpen(false);
            Log.i("visitaAlmuerzo", "falseq");
        }
    }

    /**
     * Same lookup as queryOpenLunchActivity for "*" plus R.string.banco; its error path in
     * onBankLoaded clears the Banco flag.
     */
    public final void queryOpenBankActivity() {
        ParseQuery<ParseObject> queryBank = new ParseQuery<>("Gestion");
        queryBank.fromLocalDatastore();
        String fechaActual = r.Z();
        queryBank.builder.where.put("checkIn_Fecha", fechaActual);
        queryBank.builder.where.put("Usuario", currentUser);
        queryBank.builder.where.put("hora_checkOut", context.getString(R.string.sin_definir));
        String gestionBancoSinDefinir = "*" + context.getString(R.string.banco);
        queryBank.builder.where.put("Gestion", gestionBancoSinDefinir);
        queryBank.getFirstInBackground((objectBank, e) -> onBankLoaded(objectBank, e));
    }


    /**
     * Keeps the open bank row for checkout and draws a marker whose text is its stored Gestion,
     * "*" plus R.string.banco, which onMarkerClick's bank branch matches. On error the layout
     * returns to idle and the Banco flag is cleared.
     */
    public void onBankLoaded(ParseObject objectBank, final ParseException e) {
        if (e == null) {
            bankActivity = objectBank;
            ParseGeoPoint parseGeoBank = objectBank.getParseGeoPoint("Coord_Actividad");
            if (parseGeoBank != null && map != null) {
                c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                markerOptions.g = r.Q(R.drawable.marker_banco_out);
                markerOptions.c(new LatLng(parseGeoBank.latitude, parseGeoBank.longitude));
                markerOptions.e = objectBank.getString("Gestion");
                markerOptions.f = context.getString(R.string.hora_in) + " " + objectBank.getString("hora_checkIn");
                map.a(markerOptions);
            }

        } else {
            resetButtons();
            setBankVisitOpen(false);
        }
    }

    /**
     * On success it keeps the open client row, draws a marker with the actividad_sin_definir text
     * that onMarkerClick turns into opening the visit form, and shows the camera and notes buttons
     * even when no marker could be drawn. On error it returns to idle and clears the EstadoVisita
     * flag.
     */
    public void onClientLoaded(ParseObject client, final ParseException e1) {
        if (e1 == null) {
            clientActivity = client;
            ParseGeoPoint parseGeoClient = client.getParseGeoPoint("Coord_Actividad");
            if (parseGeoClient != null && map != null) {
                c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                markerOptions.g = r.Q(R.drawable.marker_clie_out);
                markerOptions.c(new LatLng(parseGeoClient.latitude, parseGeoClient.longitude));
                markerOptions.e = context.getString(R.string.actividad_sin_definir);
                markerOptions.f = context.getString(R.string.hora_in) + " " + client.getString("hora_checkIn");
                map.a(markerOptions);

            }
            setCameraAndNotesVisible(true);
        } else {
            resetButtons();
            setClientVisitOpen(false);
        }
    }

    /**
     * Starts FormularioVisita with the row as the cliente extra and request code 5; T closes the
     * client visit on this screen only when that activity returns RESULT_OK.
     */
    public final void openVisitForm(ParseObject cliente) {
        Intent intentVisita = new Intent(context, FormularioVisita.class);
        intentVisita.putExtra("cliente", cliente);

        // FLAG_ACTIVITY_SINGLE_TOP keeps a second launch from stacking another FormularioVisita
        // when one is already on top.
        intentVisita.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intentVisita, 5);
    }

    /**
     * Draws one visited marker per activity, chosen by Tipo. Errors, and rows without
     * Coord_Actividad or Tipo, are skipped.
     * Nothing is drawn while there is no map.
     */
    public void onTodayActivitiesLoaded(List<ParseObject> activities, ParseException e) {
        if (e == null && map != null) {
            for (ParseObject tarea : activities) {
                ParseGeoPoint geoPoint = tarea.getParseGeoPoint("Coord_Actividad");
                if (geoPoint != null) {

                    String tipoActividadDia = tarea.getString("Tipo");
                    if (tipoActividadDia != null) {
                        // Tipo is compared with resource texts: cliente, lunch, banco_ and
                        // oficina. createClientVisit writes the literal "cliente" into Tipo, so a
                        // client row gets a marker here when that resource holds the same text.
                        if (tipoActividadDia.equals(context.getString(R.string.cliente))) {
                            c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                            markerOptions.j = true;
                            markerOptions.g = r.Q(R.drawable.marker_clie_visitado);
                            markerOptions.c(new LatLng(geoPoint.latitude, geoPoint.longitude));
                            // A client row whose ClientePointer is missing makes requireNonNull
                            // throw inside this callback, and the rows after it in the list get no
                            // marker.
                            markerOptions.e = Objects.requireNonNull(tarea.getParseObject("ClientePointer")).getString("Nombre");
                            markerOptions.f = context.getString(R.string.hora_in) + " " + tarea.getString("hora_checkIn") + ", " +
                                    context.getString(R.string.hora_out) + " " + tarea.getString("hora_checkOut") + ", " +
                                    context.getString(R.string.gestion) + " " + tarea.getString("Gestion");
                            map.a(markerOptions);
                        }
                    }
                    if (tipoActividadDia != null) {
                        if (tipoActividadDia.equals(context.getString(R.string.lunch))) {
                            c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                            markerOptions.j = true;
                            markerOptions.g = r.Q(R.drawable.marker_almuerzo_visitado);
                            markerOptions.c(new LatLng(geoPoint.latitude, geoPoint.longitude));
                            // Lunch, bank and office markers start with the visita_a text, the
                            // same prefix onMarkerClick uses for nearby clients. Tapping one opens
                            // a dialog only if some nearby client's Nombre equals the rest of the
                            // text.
                            markerOptions.e = context.getString(R.string.visita_a) + " " + context.getString(R.string.almuerzo);
                            markerOptions.f = context.getString(R.string.hora_in) + " " + tarea.getString("hora_checkIn") + ", " +
                                    context.getString(R.string.hora_out) + " " + tarea.getString("hora_checkOut") + ", " +
                                    context.getString(R.string.gestion);
                            map.a(markerOptions);
                        }
                    }

                    if (tipoActividadDia != null) {
                        if (tipoActividadDia.equals(context.getString(R.string.banco_))) {
                            c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                            markerOptions.j = true;
                            markerOptions.g = r.Q(R.drawable.marker_banco_visitado);
                            markerOptions.c(new LatLng(geoPoint.latitude, geoPoint.longitude));
                            markerOptions.e = context.getString(R.string.visita_a) + " " + context.getString(R.string.banco);
                            markerOptions.f = context.getString(R.string.hora_in) + " " + tarea.getString("hora_checkIn") + ", " +
                                    context.getString(R.string.hora_out) + " " + tarea.getString("hora_checkOut") + ", " +
                                    context.getString(R.string.gestion);
                            map.a(markerOptions);

                        }
                    }

                    if (tipoActividadDia != null) {
                        if (tipoActividadDia.equals(context.getString(R.string.oficina))) {
                            c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                            markerOptions.j = true;
                            markerOptions.g = r.Q(R.drawable.marker_oficina_visitada);
                            markerOptions.c(new LatLng(geoPoint.latitude, geoPoint.longitude));
                            markerOptions.e = context.getString(R.string.visita_a) + " " + context.getString(R.string.Oficina);
                            markerOptions.f = context.getString(R.string.hora_in) + " " + tarea.getString("hora_checkIn") + ", " +
                                    context.getString(R.string.hora_out) + " " + tarea.getString("hora_checkOut") + ", " +
                                    context.getString(R.string.gestion);
                            map.a(markerOptions);

                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the lunch checkout button and lunch marker taps; cancelling just closes the
     * dialog, and confirmation runs checkOutLunch.
     */
    public final void confirmLunchCheckout(ParseObject lunchActivity) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(context);
        alerta.setTitle(context.getString(R.string.cerrarAlmuerzo));
        alerta.setIcon(R.drawable.marker_almuerzo_visitado);

        alerta.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> dialog.cancel());

        alerta.setPositiveButton(context.getString(R.string.si_cerrar), (dialog, which) -> {
            dialog.cancel();
            checkOutLunch(lunchActivity);
        });
        alerta.create().show();
    }

    /**
     * Closes the lunch row. User gets the user's nombre text, and requireNonNull throws before any
     * field changes when it is missing. The new hora_checkOut stops the row matching the open-row
     * queries, checkOut_Fecha makes loadTodayActivities pick it up, and Gestion loses its "*"
     * prefix.
     */
    public final void checkOutLunch(ParseObject lunchActivity) {
        lunchActivity.put("User", Objects.requireNonNull(currentUser.getString("nombre")));
        lunchActivity.put("hora_checkOut", r.c0());
        lunchActivity.put("checkOut_Fecha", r.Z());
        lunchActivity.put("Gestion", context.getString(R.string.almuerzo));
        // saveEventually queues the row for the server, while pinInBackground keeps the local copy
        // that the datastore queries here read.
        lunchActivity.saveEventually();
        lunchActivity.pinInBackground();

        if (map != null) {
            map.e();
        }

        // After map.e(), the Almuerzo flag and lunchVisitOpen both go false and
        // loadTodayActivities redraws the closed rows.
        setLunchVisitOpen(false);
        Log.i("visitaAlmuerzo", "falsec");
        viewModel.lunchVisitOpen.i(false);

        loadTodayActivities();
        r.r0(context,
                context.getString(R.string.visita_exito),
                context.getString(R.string.visita_exito_mensaje));
    }

    /**
     * Draws closed rows: the filter is checkOut_Fecha equal to the current r.Z() value, which
     * checkouts write and check-ins do not. Open rows are therefore drawn by the on...Loaded
     * methods instead.
     */
    public final void loadTodayActivities() {
        ParseQuery<ParseObject> query3 = new ParseQuery<>("Gestion");
        query3.fromLocalDatastore();
        query3.builder.includes.add("ClientePointer");
        String fechaActual = r.Z();
        query3.builder.where.put("checkOut_Fecha", fechaActual);
        query3.builder.where.put("Usuario", currentUser);
        query3.findInBackground((activitiesAux, e) -> onTodayActivitiesLoaded(activitiesAux, e));
    }

    /**
     * Bank counterpart of confirmLunchCheckout, ending in checkOutBank.
     */
    public final void confirmBankCheckout(ParseObject bankActivity) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(context);
        alerta.setTitle(context.getString(R.string.cerrarBanco));
        alerta.setIcon(R.drawable.marker_banco_visitado);

        alerta.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> dialog.cancel());

        alerta.setPositiveButton(context.getString(R.string.si_cerrar), (dialog, which) -> {
            dialog.cancel();
            checkOutBank(bankActivity);
        });
        alerta.create().show();
    }

    /**
     * Same closing steps as checkOutLunch for the bank row; Gestion becomes R.string.banco without
     * the "*" prefix.
     */
    public final void checkOutBank(ParseObject bankActivity) {
        bankActivity.put("User", Objects.requireNonNull(currentUser.getString("nombre")));
        bankActivity.put("hora_checkOut", r.c0());
        bankActivity.put("checkOut_Fecha", r.Z());
        bankActivity.put("Gestion", context.getString(R.string.banco));
        bankActivity.saveEventually();
        bankActivity.pinInBackground();
        if (map != null) {
            map.e();
        }
        setBankVisitOpen(false);
        viewModel.bankVisitOpen.i(false);

        loadTodayActivities();
        r.r0(context,
                context.getString(R.string.visita_exito),
                context.getString(R.string.visita_exito_mensaje));
    }

    /**
     * Office counterpart of confirmLunchCheckout, ending in checkOutOffice.
     */
    public final void confirmOfficeCheckout(ParseObject officeActivity) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(context);
        alerta.setTitle(context.getString(R.string.cerrarOficina));
        alerta.setIcon(R.drawable.marker_oficina_visitada);

        alerta.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> dialog.cancel());

        alerta.setPositiveButton(context.getString(R.string.si_cerrar), (dialog, which) -> {
            dialog.cancel();
            checkOutOffice(officeActivity);
        });
        alerta.create().show();
    }

    /**
     * Office counterpart of checkOutLunch. Gestion becomes R.string.oficina, the lower-case
     * resource that Tipo also uses, not the R.string.Oficina text the open row carried.
     */
    public final void checkOutOffice(ParseObject officeActivity) {
        officeActivity.put("User", Objects.requireNonNull(currentUser.getString("nombre")));
        officeActivity.put("hora_checkOut", r.c0());
        officeActivity.put("checkOut_Fecha", r.Z());
        officeActivity.put("Gestion", context.getString(R.string.oficina));
        officeActivity.saveEventually();
        officeActivity.pinInBackground();
        if (map != null) {
            map.e();
        }
        setOfficeVisitOpen(false);
        viewModel.officeVisitOpen.i(false);

        loadTodayActivities();
        r.r0(context,
                context.getString(R.string.visita_exito),
                context.getString(R.string.visita_exito_mensaje));
    }

    /**
     * Opened by PermissionResultListener.c through the static bridge. Its only button, labelled
     * please_grant_permissions, requests the location permissions again, so the dialog and the
     * request can alternate as long as c keeps being called.
     */
    private void showLocationPermissionDialog() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(context);
        alerta.setTitle(context.getString(R.string.permisiTitleLoc));
        alerta.setMessage(context.getString(R.string.permission_write_storage_loc));

        alerta.setNegativeButton(context.getString(R.string.please_grant_permissions), (dialog, which) -> {
            dialog.cancel();
            requestLocationPermissions();
        });
        alerta.create().show();
    }

    /**
     * Asks for fine and coarse location through S0; PermissionResultListener receives the outcome
     * and calls back into this fragment.
     */
    public final void requestLocationPermissions() {
        S0(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, new PermissionResultListener(this));
    }

    /**
     * One-shot lookup through fusedLocationClient.d(), with the listener tied to C0(). Unlike
     * locationCallback, it sets currentLocation and saves a Locations row even while map is null;
     * only the camera step depends on the map.
     */
    public final void requestCurrentLocation() {
        if (b.h.e.a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && b.h.e.a_2.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationClient.d().b(C0(), it -> {
            // The result is used only when it.k() is true and it.i() is non-null; otherwise
            // currentLocation keeps its value and the buttons wait for the periodic updates.
            if (it.k() && it.i() != null) {
                currentLocation = new ParseGeoPoint(it.i().getLatitude(), it.i().getLongitude());
                LatLng latLng = new LatLng(it.i().getLatitude(), it.i().getLongitude());

                saveLocation(currentLocation);

                if (map != null) {
                    // Only move the camera when the zoom is at either limit or at 15
                    float currentZoom = map.f().e;
                    if (currentZoom == map.g()) {
                        map.c(r.u0(latLng, 15f));
                    } else {
                        currentZoom = map.f().e;
                        if (currentZoom == map.h()) {
                            map.c(r.u0(latLng, 15f));
                        } else {
                            currentZoom = map.f().e;
                            if (currentZoom == 15f) {
                                map.c(r.u0(latLng, map.f().e));
                            }
                        }
                    }


                }
            }
        });
    }

    /**
     * Creates a new Locations row on every call, for both one-shot and periodic readings, and
     * sends it with saveEventually. It is not pinned locally.
     */
    public final void saveLocation(ParseGeoPoint geoPoint) {
        ParseObject ubicacionesTimer = new ParseObject("Locations");
        ubicacionesTimer.put("location", geoPoint);
        ubicacionesTimer.put("usuarioPointer", currentUser);
        ubicacionesTimer.saveEventually();
    }

    /**
     * The note is a single Notas object in the local datastore, read without any user filter, so
     * the last save replaces it for every user on the device.
     */
    public final void showNotesDialog(Context context, final View rootView) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialogo_nota, (ViewGroup) rootView.findViewById(R.id.registroActivityFragment), false);
        AlertDialog.Builder pistolaDialog = new AlertDialog.Builder(context);
        pistolaDialog.setView(dialogView);

        EditText notesField = dialogView.findViewById(R.id.etNota);
        Button btnGuardar = dialogView.findViewById(R.id.btn_save);
        Button btnBorrar = dialogView.findViewById(R.id.btn_borrar);
        Button btnCerrar = dialogView.findViewById(R.id.btn_cerrar);

        // The field is filled asynchronously, so text typed before the load finishes can be
        // overwritten by the stored note.
        ParseQuery<ParseObject> query = new ParseQuery<>("Notas");
        query.fromLocalDatastore();
        query.getFirstInBackground((pinObject, e) -> {
            if (e == null) {
                notesField.setText(pinObject.getString("nota"));
            }
        });

        // With setCancelable(false), the back key and outside taps do not close the dialog, so
        // Cerrar closes it. Borrar only empties the field; the stored note changes when Guardar is
        // pressed.
        pistolaDialog.setCancelable(false);
        AlertDialog alertDialog = pistolaDialog.create();

        btnGuardar.setOnClickListener(view -> onSaveNoteClick(notesField, context, view));

        btnCerrar.setOnClickListener(view -> {
            r.I0(view);
            alertDialog.dismiss();
        });

        btnBorrar.setOnClickListener(view -> {
            r.I0(view);
            notesField.setText("");
        });

        alertDialog.show();
    }

    /**
     * Replaces the stored note. When a note was found it is unpinned, and a fresh Notas object is
     * pinned with the field text, with empty text stored as "". When the lookup failed, for
     * example because no note was ever saved and getFirst reports that as an error, a new object
     * is pinned directly.
     */
    public void saveNote(EditText notesField, Context context, ParseObject pinObject,
                         ParseException e) {
        if (e == null) {
            pinObject.unpinInBackground();

            ParseObject notesObject = new ParseObject("Notas");

            if (TextUtils.isEmpty(notesField.getText())) {
                notesObject.put("nota", "");
            } else {
                notesObject.put("nota", notesField.getText().toString());
            }
            notesObject.pinInBackground(saveError -> showNoteSavedToast(context, saveError));
        } else {
            ParseObject notaObject = new ParseObject("Notas");
            notaObject.put("nota", notesField.getText().toString());
            notaObject.pinInBackground(saveError -> showNoteSavedToastFromDialog(context, saveError));
        }
    }

    /**
     * Calls r.I0 with the tapped view, then looks up the first Notas object and lets saveNote
     * decide between replacing it and creating the first one.
     */
    public void onSaveNoteClick(EditText notesField, Context context, View view) {
        r.I0(view);

        ParseQuery<ParseObject> query = new ParseQuery<>("Notas");
        query.fromLocalDatastore();
        query.getFirstInBackground((pinObject, e) -> saveNote(notesField, context, pinObject, e));
    }

    /**
     * Camera and storage request with an inline listener that follows PermissionResultListener's
     * shape: a calls U0 with context, b opens the picker, and c shows the picker rationale.
     */
    public final void requestCameraPermissions() {
        S0(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new c.k.a.c_2() {
            @Override
            public void a() {
                U0(context);
            }

            @Override
            public void b() {
                openPickerAfterPermission(RegistroActividadesFragment.this);
            }

            @Override
            public void c() {
                showPickerRationale(RegistroActividadesFragment.this);
            }
        });
    }

    /**
     * Its only button requests camera and storage again; there is no positive button, so this
     * dialog does not open the picker itself.
     */
    public final void showPickerRationale() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(context);
        alerta.setTitle(context.getString(R.string.permisiTitle));
        alerta.setMessage(context.getString(R.string.permission_write_storage));

        alerta.setNegativeButton(context.getString(R.string.please_grant_permissions), (dialog, which) -> {
            dialog.cancel();
            requestCameraPermissions();
        });
        alerta.create().show();
    }

    /**
     * When T0 returns true for storage and camera, the picker opens at once; otherwise the
     * rationale dialog comes first, and the request is made from its button.
     */
    public void onCameraClick(View view) {
        if (T0(context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        })) {
            openImagePicker();
        } else {
            showPickerRationale();
        }

    }

    /**
     * Checkout state for a client visit: among the eight action buttons only clientCheckoutFab is
     * visible, and all progress bars are hidden. Frame visibility is left as it was.
     */
    public final void showClientCheckoutState() {
        clientCheckoutFab.setVisibility(View.VISIBLE);
        clientVisitFab.setVisibility(View.GONE);
        officeCheckoutFab.setVisibility(View.GONE);
        officeVisitFab.setVisibility(View.GONE);
        lunchCheckoutFab.setVisibility(View.GONE);
        lunchVisitFab.setVisibility(View.GONE);
        bankCheckoutFab.setVisibility(View.GONE);
        bankVisitFab.setVisibility(View.GONE);
        lunchProgress.setVisibility(View.GONE);
        clientProgress.setVisibility(View.GONE);
        officeProgress.setVisibility(View.GONE);
        bankProgress.setVisibility(View.GONE);
    }

    /**
     * Touches only the client controls; the other frames are hidden separately by hideVisitFrames
     * in the client button handler.
     */
    public final void showLoadingState() {
        clientProgress.setVisibility(View.VISIBLE);
        clientVisitFab.setVisibility(View.GONE);
        clientCheckoutFab.setVisibility(View.GONE);
    }

    /**
     * Same as showClientCheckoutState, with lunchCheckoutFab as the one visible button.
     */
    public final void showLunchCheckoutState() {
        clientCheckoutFab.setVisibility(View.GONE);
        clientVisitFab.setVisibility(View.GONE);
        officeCheckoutFab.setVisibility(View.GONE);
        officeVisitFab.setVisibility(View.GONE);
        lunchCheckoutFab.setVisibility(View.VISIBLE);
        lunchVisitFab.setVisibility(View.GONE);
        bankCheckoutFab.setVisibility(View.GONE);
        bankVisitFab.setVisibility(View.GONE);
        lunchProgress.setVisibility(View.GONE);
        clientProgress.setVisibility(View.GONE);
        officeProgress.setVisibility(View.GONE);
        bankProgress.setVisibility(View.GONE);
    }

    /**
     * Same as showClientCheckoutState, with bankCheckoutFab as the one visible button.
     */
    public final void showBankCheckoutState() {
        clientCheckoutFab.setVisibility(View.GONE);
        clientVisitFab.setVisibility(View.GONE);
        officeCheckoutFab.setVisibility(View.GONE);
        officeVisitFab.setVisibility(View.GONE);
        lunchCheckoutFab.setVisibility(View.GONE);
        lunchVisitFab.setVisibility(View.GONE);
        bankCheckoutFab.setVisibility(View.VISIBLE);
        bankVisitFab.setVisibility(View.GONE);
        lunchProgress.setVisibility(View.GONE);
        clientProgress.setVisibility(View.GONE);
        officeProgress.setVisibility(View.GONE);
        bankProgress.setVisibility(View.GONE);
    }

    /**
     * Last link of the chain set up in S, reached only after client, lunch and bank reported
     * false. True shows the office checkout button and queries the open row with "*" plus
     * R.string.Oficina. False clears the Oficina flag and restores the idle layout, the point
     * where all four closed kinds lead back to resetButtons.
     */
    public void onOfficeStateChanged(Boolean openVisitActivity) {
        if (openVisitActivity) {
            clientCheckoutFab.setVisibility(View.GONE);
            clientVisitFab.setVisibility(View.GONE);
            officeCheckoutFab.setVisibility(View.VISIBLE);
            officeVisitFab.setVisibility(View.GONE);
            lunchCheckoutFab.setVisibility(View.GONE);
            lunchVisitFab.setVisibility(View.GONE);
            bankCheckoutFab.setVisibility(View.GONE);
            bankVisitFab.setVisibility(View.GONE);
            lunchProgress.setVisibility(View.GONE);
            clientProgress.setVisibility(View.GONE);
            officeProgress.setVisibility(View.GONE);
            bankProgress.setVisibility(View.GONE);

            ParseQuery<ParseObject> officeQuery = new ParseQuery<>("Gestion");
            officeQuery.fromLocalDatastore();
            String fechaActual = r.Z();
            officeQuery.builder.where.put("checkIn_Fecha", fechaActual);
            officeQuery.builder.where.put("Usuario", currentUser);
            officeQuery.builder.where.put("hora_checkOut", context.getString(R.string.sin_definir));
            String gestionBancoSinDefinir = "*" + context.getString(R.string.Oficina);
            officeQuery.builder.where.put("Gestion", gestionBancoSinDefinir);
            officeQuery.getFirstInBackground((objectoOffice, e) -> onOfficeLoaded(objectoOffice, e));
        } else {
            setOfficeVisitOpen(false);
            resetButtons();
        }
    }

    /**
     * Leaves clientFrame as it is; resetButtons brings the three hidden frames back.
     */
    public final void hideVisitFrames() {
        lunchFrame.setVisibility(View.GONE);
        officeFrame.setVisibility(View.GONE);
        bankFrame.setVisibility(View.GONE);
    }

    /**
     * Finds the open client row by a Gestion equal to the actividad_sin_definir text, without the
     * "*" prefix the other kinds use, and includes ClientePointer; the result goes to
     * onClientLoaded.
     */
    public final void loadOpenClientActivity() {
        ParseQuery<ParseObject> queryClient = new ParseQuery<>("Gestion");
        queryClient.fromLocalDatastore();
        queryClient.builder.includes.add("ClientePointer");
        String fechaActual = r.Z();
        queryClient.builder.where.put("checkIn_Fecha", fechaActual);
        queryClient.builder.where.put("Usuario", currentUser);
        queryClient.builder.where.put("hora_checkOut", context.getString(R.string.sin_definir));
        String gestionAlmuerzoSinDefinir = context.getString(R.string.actividad_sin_definir);
        queryClient.builder.where.put("Gestion", gestionAlmuerzoSinDefinir);
        queryClient.getFirstInBackground((client, e1) -> onClientLoaded(client, e1));
    }

    /**
     * Office counterpart of onBankLoaded: the marker text is the stored "*" plus R.string.Oficina,
     * and an error resets the layout and clears the Oficina flag.
     */
    public void onOfficeLoaded(ParseObject objectoOffice, ParseException e) {
        if (e == null) {
            officeActivity = objectoOffice;
            ParseGeoPoint parseGeoOffice = objectoOffice.getParseGeoPoint("Coord_Actividad");
            if (parseGeoOffice != null && map != null) {
                c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                markerOptions.g = r.Q(R.drawable.marker_oficina_out);
                markerOptions.c(new LatLng(parseGeoOffice.latitude, parseGeoOffice.longitude));
                markerOptions.e = objectoOffice.getString("Gestion");
                markerOptions.f = context.getString(R.string.hora_in) + " " + objectoOffice.getString("hora_checkIn");
                map.a(markerOptions);
            }

        } else {
            resetButtons();
            setOfficeVisitOpen(false);
        }
    }

    /**
     * The client flag lives on EstadoVisita, the same class S reads for the view model; as with
     * the other setters, nothing is created when the user has none pinned.
     */
    public final void setClientVisitOpen(final boolean fVisitaAlmuerzo) {
        ParseQuery<ParseObject> query1 = new ParseQuery<>("EstadoVisita");
        query1.fromLocalDatastore();
        query1.builder.where.put("User", currentUser);
        query1.getFirstInBackground((objectLunch, eLunch) -> {
            if (eLunch == null) {
                objectLunch.put("visitaAbierta", fVisitaAlmuerzo);
                objectLunch.pinInBackground();
            }
        });
    }

    /**
     * Idle layout: all frames and the four check-in buttons shown, every checkout button and
     * progress bar hidden. It runs on the cancel paths of the lunch, bank and office dialogs, on
     * load errors, and when all four kinds are closed.
     */
    public final void resetButtons() {
        buttonsLayout.setVisibility(View.VISIBLE);
        clientFrame.setVisibility(View.VISIBLE);
        bankFrame.setVisibility(View.VISIBLE);
        officeFrame.setVisibility(View.VISIBLE);
        lunchFrame.setVisibility(View.VISIBLE);
        bankVisitFab.setVisibility(View.VISIBLE);
        bankCheckoutFab.setVisibility(View.GONE);
        lunchVisitFab.setVisibility(View.VISIBLE);
        lunchCheckoutFab.setVisibility(View.GONE);
        officeVisitFab.setVisibility(View.VISIBLE);
        officeCheckoutFab.setVisibility(View.GONE);
        clientVisitFab.setVisibility(View.VISIBLE);
        clientCheckoutFab.setVisibility(View.GONE);
        lunchProgress.setVisibility(View.GONE);
        clientProgress.setVisibility(View.GONE);
        officeProgress.setVisibility(View.GONE);
        bankProgress.setVisibility(View.GONE);
    }

    /**
     * Set to true from onClientLoaded and onClientVisitUpdated, and to false from T after a
     * finished visit form.
     */
    public final void setCameraAndNotesVisible(Boolean visible) {
        cameraButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        notesButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * true shows contentFrame and hides restingAnimation; false does the opposite.
     */
    public final void toggleRestingView(Boolean resting) {
        restingAnimation.setVisibility(resting ? View.GONE : View.VISIBLE);
        contentFrame.setVisibility(resting ? View.VISIBLE : View.GONE);
    }

    /**
     * Pins one FotografiasPrevias object per selected Uri, storing only the Uri text, then shows
     * fotos_guardadas. An empty list pins nothing but still shows the message. A result without
     * the extra_result_selection list gives null, and the loop throws before the message.
     */
    public void savePhotos(Intent intent, DialogInterface dialog, int which) {
        List<Uri> fotosAGuardar = intent.getParcelableArrayListExtra("extra_result_selection");
        for (Uri foto : fotosAGuardar) {
            ParseObject FotosPendientes = new ParseObject("FotografiasPrevias");
            FotosPendientes.put("foto", foto.toString());
            FotosPendientes.pinInBackground();
        }
        r.s0(E0().getApplicationContext(), context.getString(R.string.fotos_guardadas));
    }

    /**
     * Dispatches on the text from marker.b(). The checks are independent ifs, so text matching
     * several prefixes runs several branches, and false is returned after any of them.
     */
    public boolean onMarkerClick(c.e.a.b.h.h.d_2 marker) {
        if (marker.b().startsWith(context.getString(R.string.visita_a))) {
            for (final ParseObjectHolder nearbyClientsHolder : nearbyClients) {
                // The name is the text with the visita_a text and one space removed; for example
                // visita_a plus " X" gives "X". Each nearby client whose Nombre equals it opens a
                // dialog that replaces the previous one through activeDialog.
                String nombreCleinte = marker.b().replace(context.getString(R.string.visita_a) + " ", "");
                if (nombreCleinte.equals(nearbyClientsHolder.parseObject.getString("Nombre"))) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(context);
                    alerta.setTitle(context.getString(R.string.seleccion_cliente));
                    alerta.setIcon(R.mipmap.ic_cliente_round);
                    alerta.setMessage(context.getString(R.string.desea_registrar) + " " + marker.b() + context.getString(R.string.question_mark));
                    alerta.setPositiveButton(context.getString(R.string.si), (dialog, which) ->
                            onConfirmVisitClient(marker, nearbyClientsHolder, dialog, which));
                    alerta.setNeutralButton(context.getString(R.string.no), (dialog, which) ->
                            dialog.cancel());
                    alerta.create();
                    if (activeDialog != null) {
                        activeDialog.dismiss();
                    }
                    activeDialog = alerta.show();
                }
            }
        }
        // The actividad_sin_definir text is what onClientLoaded puts on the open client marker; a
        // tap on it opens the visit form for clientActivity.
        if (marker.b().startsWith(context.getString(R.string.actividad_sin_definir))) {
            openVisitForm(clientActivity);
        }
        // The "*" prefixed texts are the Gestion values of the open lunch, bank and office rows,
        // drawn by their on...Loaded methods.
        if (marker.b().startsWith("*" + context.getString(R.string.almuerzo))) {
            confirmLunchCheckout(lunchActivity);
        }

        if (marker.b().startsWith("*" + context.getString(R.string.banco))) {
            confirmBankCheckout(bankActivity);
        }

        if (marker.b().startsWith("*" + context.getString(R.string.Oficina))) {
            confirmOfficeCheckout(officeActivity);
        }

        return false;
    }

    /**
     * Runs from the save callback after the new visit row's pin. clientModel here is the Clientes
     * object, which gets Ultima_Visita from r.c0() and is pinned again. Then the EstadoVisita flag
     * and clientVisitOpen become true and the camera and notes buttons appear. On error nothing
     * changes, and the client buttons stay as the search left them.
     */
    public void onClientVisitUpdated(ParseObject visitObject, ParseException e) {
        if (e == null) {
            visitObject.put("Ultima_Visita", r.c0());
            visitObject.pinInBackground();
            if (map != null) {
                map.e();
            }
            setClientVisitOpen(true);
            viewModel.clientVisitOpen.i(true);
            setCameraAndNotesVisible(true);
        }
    }

    /**
     * Each client with a Ubicacion gets a marker whose text is visita_a plus its Nombre, the form
     * onMarkerClick parses, and is appended to nearbyClients. e is not examined; only a null or
     * empty list leads to the no-clients branch.
     */
    public void onNearbyClientsFound(c.e.a.b.h.b_2 googleMap, Context context, ParseGeoPoint locationPoint,
                                     List<ParseObject> clients, ParseException e) {
        if (clients != null && !clients.isEmpty()) {
            for (ParseObject cliente : clients) {
                ParseGeoPoint geoPoint = cliente.getParseGeoPoint("Ubicacion");
                if (geoPoint != null) {
                    LatLng latLng = new LatLng(geoPoint.latitude, geoPoint.longitude);
                    ParseObjectHolder clienteHolder = new ParseObjectHolder();

                    c.e.a.b.h.h.e_2 markerOptions = new c.e.a.b.h.h.e_2();
                    markerOptions.g = r.Q(R.drawable.marker_clie);
                    markerOptions.e = context.getString(R.string.visita_a) + " " + cliente.getString("Nombre");
                    markerOptions.c(latLng);
                    markerOptions.j = true;
                    markerOptions.f = cliente.getString("Direccion");
                    googleMap.a(markerOptions).c();

                    clienteHolder.parseObject = cliente;
                    nearbyClients.add(clienteHolder);
                }

            }

            // The camera moves to locationPoint at zoom 25 only when more than one client was
            // found; with exactly one, the marker is drawn and the camera stays.
            if (clients.size() > 1) {
                LatLng latLng = new LatLng(locationPoint.latitude, locationPoint.longitude);
                if (map != null) {
                    map.c(r.u0(latLng, 25f));
                }
            }

            // Only the progress bar is hidden; the client buttons stay hidden until a visit is
            // opened from a marker or the layout is reset.
            clientProgress.setVisibility(View.GONE);
        } else {
            // With no nearby clients the user gets the sin_cliente_cercanos dialog, whose ok
            // button calls r.o0, and the layout returns to idle.
            String tituloZoneNull = context.getString(R.string.sin_cliente_cercanos);
            String mensajeZoneNull = context.getString(R.string.no_cliente_cercano);
            new AlertDialog.Builder(context).setTitle(tituloZoneNull
            ).setIcon(R.mipmap.ic_error).setMessage(mensajeZoneNull).setPositiveButton(
                context.getString(R.string.ok), r::o0
            ).show();
            resetButtons();
        }
    }

    /**
     * The visit point is built from the d and e of marker.a(), and the text of marker.b() becomes
     * the visit Descripcion; currentLocation is not used here.
     */
    public void onConfirmVisitClient(c.e.a.b.h.h.d_2 marker, ParseObjectHolder nearbyClientsHolder, DialogInterface dialog, int which) {
        createClientVisit(new ParseGeoPoint(marker.a().d, marker.a().e), marker.b(), nearbyClientsHolder.parseObject);

        String nombreCliente = nearbyClientsHolder.parseObject.getString("Nombre");
        Log.i("count", Objects.requireNonNull(nombreCliente));
    }

    /**
     * First hands any open client row for the current r.Z() value to pinAfterSessionCheck, then
     * builds a new open visit row. That row has Tipo "cliente", Gestion set to the
     * actividad_sin_definir text that loadOpenClientActivity matches, and hora_checkOut set to the
     * sin_definir text. The two steps run independently, and neither waits for the other.
     */
    public final void createClientVisit(ParseGeoPoint parseGeoPoint, String descripcionVisita,
                                        ParseObject clientModel) {
        ParseQuery<ParseObject> query = new ParseQuery<>("Gestion");
        query.fromLocalDatastore();
        query.builder.includes.add("ClientePointer");
        String fechaActual = r.Z();
        query.builder.where.put("checkIn_Fecha", fechaActual);
        query.builder.where.put("Usuario", currentUser);
        query.builder.where.put("hora_checkOut", context.getString(R.string.sin_definir));
        String gestionAlmuerzoSinDefinir = context.getString(R.string.actividad_sin_definir);
        query.builder.where.put("Gestion", gestionAlmuerzoSinDefinir);
        query.getFirstInBackground((objectResult, exception) -> pinAfterSessionCheck(objectResult, exception));

        ParseObject visitObject = new ParseObject("Gestion");
        visitObject.put("Usuario", currentUser);
        visitObject.put("Coord_Actividad", parseGeoPoint);
        visitObject.put("checkIn_Fecha", r.Z());
        visitObject.put("hora_checkIn", r.c0());
        visitObject.put("ClientePointer", clientModel);
        // requireNonNull throws when the client has no Nombre; this happens before the row is
        // pinned, so no visit opens.
        visitObject.put("Cliente", Objects.requireNonNull(clientModel.getString("Nombre")));
        visitObject.put("Tipo", "cliente");
        visitObject.put("Gestion", context.getString(R.string.actividad_sin_definir));
        visitObject.put("Monto_Desc", "");
        visitObject.put("Descripcion", descripcionVisita);
        visitObject.put("hora_checkOut", context.getString(R.string.sin_definir));
        visitObject.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));

        // The save callback is attached to the pin task through r.callbackOnMainThreadAsync. It
        // passes clientModel, not visitObject, so onClientVisitUpdated stamps the client record.
        SaveCallback saveCallback = e -> onClientVisitUpdated(clientModel, e);
        r.callbackOnMainThreadAsync(visitObject.pinInBackground(), saveCallback);
    }

    // Runs a ParseObject task on the open activity once the current session token is available
    public static void pinAfterSessionCheck(ParseObject objectResult, ParseException exception) {
        // Does nothing when the lookup failed, which includes the case where no open client row
        // matched, because getFirst reports an empty result as an error.
        if (exception == null) {
            Task sessionTokenTask = ParseUser.getCurrentSessionTokenAsync();
            ParseObject$52 continuation = new ParseObject$52(objectResult);
            Executor executor = Task.IMMEDIATE_EXECUTOR;
            sessionTokenTask.continueWithTask(new Task$13(sessionTokenTask, continuation), executor, null);
        }
    }

    /**
     * Static bridges for the permission listeners; the showLocationPermissionDialog bridge is how
     * PermissionResultListener reaches the private instance method of the same name.
     */
    public static void showPickerRationale(RegistroActividadesFragment registroActividadesFragment) {
        registroActividadesFragment.showPickerRationale();
    }

    public static void openPickerAfterPermission(RegistroActividadesFragment registroActividadesFragment) {
        registroActividadesFragment.openImagePicker();
    }

    public static void refreshLocationAfterPermission(RegistroActividadesFragment registroActividadesFragment) {
        registroActividadesFragment.requestCurrentLocation();
    }

    public static void showLocationPermissionDialog(RegistroActividadesFragment registroActividadesFragment) {
        registroActividadesFragment.showLocationPermissionDialog();
    }
}
