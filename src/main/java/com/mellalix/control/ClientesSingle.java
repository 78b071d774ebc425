/*
 * Displays one client record passed in the launching intent, shows its stored location as a marker
 * on a Google map, and lets the user edit the name, address and phone through a dialog. onCreate
 * fills the text views from the ParseObject, requests the map and wires the floating button to
 * showEditDialog. The dialog's save button writes the edits into that same ParseObject and saves
 * it in the background through ClientSaveCallback, which receives the dialog and the same three
 * fields that updateUI takes. onMapReady adds the marker only once a location permission is held
 * and a client was received.
 */
package com.mellalix.control;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.events.ClientSaveCallback;
import app.events.viewmodels.ClientesViewModel;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * Shows one client received as the "cliente" intent extra, its location on a map and an edit
 * dialog that saves changes back. It receives the map in onMapReady once it is ready.
 */
public class ClientesSingle extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null when the intent carries no "cliente" extra; showEditDialog and onMapReady both check
     * for that before reading fields.
     */
    public ParseObject cliente;
    public MapFragment mapFragment;
    public l.a.a.a_2 permissionHelper;
    public TextView nombreView;
    public TextView direccionView;
    public TextView telefonoView;
    public TextView contactoView;


    /**
     * Copies the typed dialog text into the header views instead of re-reading the ParseObject, so
     * the screen shows exactly what was entered; the contact view is left unchanged.
     */
    public void updateUI(DialogInterface dialog, EditText etNombre, EditText etDireccion, EditText etTelefono) {
        nombreView.setText(etNombre.getText().toString());
        direccionView.setText(etDireccion.getText().toString());
        telefonoView.setText(etTelefono.getText().toString());
        Utils.showToast(getApplicationContext(), getString(R.string.guardado));
        // Notify the view model so that it reloads its data
        final ClientesViewModel clientesViewModel = new ViewModelProvider(this).get(ClientesViewModel.class);
        // The provider is keyed to this activity, so the view model reached here is the one scoped
        // to this screen.
        clientesViewModel.refresh(null);

        // Closes the edit dialog only after the views are updated and the refresh has been
        // requested.
        dialog.cancel();
    }

    public void showEditDialog(View view) {
        if (cliente != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The parent is passed only so the layout params resolve; false keeps the view
            // unattached, because setView attaches it to the dialog.
            View dialoglayout = inflater.inflate(R.layout.dialogo_editar, findViewById(R.id.ClienteSingle), false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.modificar_cliente));
            builder.setMessage(getString(R.string.editar_guardar));
            builder.setView(dialoglayout);
            EditText etNombre = dialoglayout.findViewById(R.id.etCliente);
            // setFilters replaces any filters from the layout, so name and address are upper-cased
            // as typed, while the phone field gets no filter.
            etNombre.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            etNombre.setText(cliente.getString("Nombre"));
            EditText etDireccion = dialoglayout.findViewById(R.id.etDireccion);
            etDireccion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            etDireccion.setText(cliente.getString("Direccion"));
            EditText etTelefono = dialoglayout.findViewById(R.id.etTelefono);
            etTelefono.setText(cliente.getString("Telefono"));
            builder.setPositiveButton(getString(R.string.guardar),
                    (dialog, which) -> {
                        // The values are put into the in-memory object before the background save
                        // starts, so cliente holds the edits even while the save is still pending.
                        cliente.put("Nombre", etNombre.getText().toString());
                        cliente.put("Direccion", etDireccion.getText().toString());
                        cliente.put("Telefono", etTelefono.getText().toString());
                        cliente.saveInBackground(new ClientSaveCallback(this, etNombre, etDireccion, etTelefono, dialog));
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
            // ParseObject is Parcelable, so the whole record arrives as one extra.
            cliente = intent.getParcelableExtra("cliente");
            if (cliente != null) {
                nombreView.setText(cliente.getString("Nombre"));
                direccionView.setText(cliente.getString("Direccion"));
                telefonoView.setText(cliente.getString("Telefono"));
                contactoView.setText(cliente.getString("Contacto"));
                ultimaVisita.setText(cliente.getString("Ultima_Visita"));

            }
        }


        // MapFragment is a framework fragment, so it is found through getFragmentManager rather
        // than a support fragment manager.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gmapS);
        // Request the map; onMapReady receives it
        mapFragment.getMapAsync(this);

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
    public void onMapReady(GoogleMap googleMap) {

        // The map setup continues if either fine or coarse location is granted. Only when both are
        // missing is fine location requested, and the method then returns without adding the
        // marker.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                        .PERMISSION_GRANTED
        ) {
            permissionHelper.c(this, Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        // This call needs a location permission, which is why the check above comes first.
        googleMap.setMyLocationEnabled(true);

        // Without a client from the intent there is nothing to place.
        if (cliente == null) {
            return;
        }
        // A client without an "Ubicacion" point gets no marker, and the camera stays where it was.
        ParseGeoPoint parseGeoPoint = cliente.getParseGeoPoint("Ubicacion");
        if (parseGeoPoint != null) {
            LatLng latLng = new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.snippet(cliente.getString("Direccion"));
            markerOptions.position(latLng);
            markerOptions.title(cliente.getString("Nombre"));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_cliente_round));
            googleMap.addMarker(markerOptions);
            // Animates to the client's point at zoom level 15, roughly street level.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        }
    }
}
