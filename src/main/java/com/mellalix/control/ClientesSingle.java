package com.mellalix.control;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import b.b.k.g_2;
import b.p.z;

import c.e.a.b.c.m.r;
import c.e.a.b.d.c_2;
import c.e.a.b.h.d_2;
import c.e.a.b.h.h.e_2;
import app.events.viewmodels.ClientesViewModel;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * Shows one client received as the "cliente" intent extra, its location on a map and an edit
 * dialog that saves changes back. It implements d_2 so that x receives the map once it is ready.
 */
public class ClientesSingle extends g_2 implements d_2 {

    public ParseObject cliente;
    public MapFragment mapFragment;
    public l.a.a.a_2 permissionHelper;
    public TextView nombreView;
    public TextView direccionView;
    public TextView telefonoView;
    public TextView contactoView;


    /**
     * Runs only after a successful save. It copies the dialog fields into the header views, asks
     * ClientesViewModel to refresh so lists reload, and then closes the dialog. Contacto is not
     * edited here, so its view is left alone.
     */
    public void updateUI(DialogInterface dialog, EditText etNombre, EditText etDireccion, EditText etTelefono) {
        nombreView.setText(etNombre.getText().toString());
        direccionView.setText(etDireccion.getText().toString());
        telefonoView.setText(etTelefono.getText().toString());
        r.s0(getApplicationContext(), getString(R.string.guardado));
        // Notify the view model so that it reloads its data
        final ClientesViewModel clientesViewModel = new z(this).a(ClientesViewModel.class);
        clientesViewModel.refresh(null);

        dialog.cancel();
    }

    public void showEditDialog(View view) {
        // With no client from the intent, the button does nothing.
        if (cliente != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialoglayout = inflater.inflate(R.layout.dialogo_editar, findViewById(R.id.ClienteSingle), false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.modificar_cliente));
            builder.setMessage(getString(R.string.editar_guardar));
            builder.setView(dialoglayout);
            EditText etNombre = dialoglayout.findViewById(R.id.etCliente);
            // Name and address are kept in upper case; the telephone field has no filter.
            etNombre.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            etNombre.setText(cliente.getString("Nombre"));
            EditText etDireccion = dialoglayout.findViewById(R.id.etDireccion);
            etDireccion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            etDireccion.setText(cliente.getString("Direccion"));
            EditText etTelefono = dialoglayout.findViewById(R.id.etTelefono);
            etTelefono.setText(cliente.getString("Telefono"));
            builder.setPositiveButton(getString(R.string.guardar),
                    (dialog, which) -> {
                        // The values are put on the shared object before saving. If the save
                        // fails, the object holds the new values but the views still show the old
                        // ones.
                        cliente.put("Nombre", etNombre.getText().toString());
                        cliente.put("Direccion", etDireccion.getText().toString());
                        cliente.put("Telefono", etTelefono.getText().toString());
                        // The callback runs on the main thread, so updateUI can touch views.
                        r.callbackOnMainThreadAsync(cliente.saveInBackground(), e -> {
                            if (e == null) {
                                updateUI(dialog, etNombre, etDireccion, etTelefono);
                            }
                        });
                    });
            builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_single);

        permissionHelper = new l.a.a.a_2();

        nombreView = findViewById(R.id.tvNombreClienteS);
        direccionView = findViewById(R.id.tvDireccionClienteS);
        telefonoView = findViewById(R.id.tvTelefonoS);
        contactoView = findViewById(R.id.tvContactoS);
        TextView ultimaVisita = findViewById(R.id.tvUltimaVisitaS);

        Intent intent = getIntent();

        if (intent != null) {
            cliente = intent.getParcelableExtra("cliente");
            if (cliente != null) {
                nombreView.setText(cliente.getString("Nombre"));
                direccionView.setText(cliente.getString("Direccion"));
                telefonoView.setText(cliente.getString("Telefono"));
                contactoView.setText(cliente.getString("Contacto"));
                ultimaVisita.setText(cliente.getString("Ultima_Visita"));

            }
        }


        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gmapS);
        // Request the map; the callback is queued until the map delegate exists
        r.t("getMapAsync must be called on the main thread.");
        MapFragment.b_2 delegateHelper = mapFragment.d;
        c_2 delegate = delegateHelper.a;
        // If the delegate already exists, the callback is registered now. Otherwise it is queued
        // in h until the delegate is created.
        if (delegate != null) {
            MapFragment.a_2 mapDelegate = (MapFragment.a_2) delegate;
            try {
                mapDelegate.b.D(new c.e.a.b.h.j_2(this));
            } catch (RemoteException e) {
                // The RemoteException is rethrown unchecked, so onCreate declares no checked
                // exception.
                throw new c.e.a.b.h.h.j_2(e);
            }
        } else {
            delegateHelper.h.add(this);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::showEditDialog);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.b(requestCode, permissions, grantResults);
    }


    @Override
    public void x(c.e.a.b.h.b_2 googleMap) {

        // Permission is requested only when both fine and coarse location are denied, and only
        // fine is asked for. The method returns without placing the marker.
        if (b.h.e.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                b.h.e.a_2.a(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                        .PERMISSION_GRANTED
        ) {
            permissionHelper.c(this, Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        googleMap.j(true);

        ParseGeoPoint parseGeoPoint = cliente.getParseGeoPoint("Ubicacion");
        // Without "Ubicacion" no marker is added and the camera is not moved.
        if (parseGeoPoint != null) {
            LatLng latLng = new LatLng(parseGeoPoint.latitude, parseGeoPoint.longitude);
            e_2 markerOptions = new e_2();
            markerOptions.f = cliente.getString("Direccion");
            markerOptions.c(latLng);
            markerOptions.j = false;
            markerOptions.e = cliente.getString("Nombre");
            markerOptions.g = r.Q(R.mipmap.ic_cliente_round);
            googleMap.a(markerOptions);
            googleMap.c(r.u0(latLng, 15f));
        }
    }
}
