/*
 * Shows the clients picked for a route on a map, lists the chosen dates, and saves one "Rutero"
 * record per client and date. Its arguments carry the user under "user", the clients under "key"
 * and the dates under "fechas". The map callback reads the clients and dates into fields, draws a
 * marker for each located client with a polyline in list order, and fills the date list.
 * saveRutero relies on those fields, so saving does nothing until the map is ready. After saving,
 * a dialog leads home with the back stack cleared or on to another route.
 */
package com.mellalix.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;


import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mellalix.control.model.ClienteItem;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MapsRuteroFragment extends Fragment {
    public View rootView;
    public Context context;
    public ParseUser user;
    public List<String> fechas;
    public ListView fechasListView;
    public SupportMapFragment mapFragment;
    public ProgressBar progressBar;
    public Button saveButton;
    public List<ClienteItem> clientes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_maps_rutero, container, false);
        context = rootView.getContext();

        Bundle args = getArguments();
        if (args != null) {
            // Read here for both the back button and saveRutero; without arguments it stays null.
            user = args.getParcelable("user");
        }

        //Se solicita el mapa del MapFragment
        mapFragment = (SupportMapFragment) getChildFragmentManager( ).findFragmentById( R.id.map );
        if (mapFragment != null) {
            // The map arrives asynchronously, and clients and dates are read only once mapCallback
            // runs.
            mapFragment.getMapAsync( mapCallback );
        }

        fechasListView = rootView.findViewById( R.id.tvFechaProgramada );
        progressBar = rootView.findViewById( R.id.saveProgress );

        // Hands the dates and the user back to the client-selection screen; fechas is still null
        // if the map callback has not run.
        rootView.findViewById( R.id.btnBack ).setOnClickListener( view -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fechasString", (Serializable) fechas);
            bundle.putParcelable("user", user);
            Navigation.findNavController( view ).navigate( R.id.action_mapsRuteroFragment_to_clientesRuteroFragment, bundle );
        } );

        saveButton = rootView.findViewById(R.id.btnSaveRutero);
        saveButton.setOnClickListener(this::saveRutero);

        return rootView;
    }

    public OnMapReadyCallback mapCallback = googleMap -> {
        // Without arguments nothing is drawn and clientes and fechas stay null.
        if (getArguments() != null) {
            PolylineOptions polylineOptions = new PolylineOptions( )
                    .color( ContextCompat.getColor( context, R.color.colorAccent ) )
                    .width( 4 ).geodesic( true );

            // The polyline is added empty and gets its points once all markers are placed.
            Polyline polyline = googleMap.addPolyline( polylineOptions );
            ArrayList<LatLng> coordenadas = new ArrayList<>();
            // Unchecked cast: the "key" argument must hold a List of ClienteItem.
            clientes = (List<ClienteItem>) getArguments().getSerializable( "key" );


            if ( clientes != null ) {
                // Example: clients A, B and C where B has no "Ubicacion" give two markers, a
                // polyline from A to C, and the camera on A.
                for ( ClienteItem cliente : clientes ) {
                    ParseGeoPoint ubicacionCliente =
                            cliente.getCliente().getParseGeoPoint( "Ubicacion" );
                    // A client without a location has no place on the map.
                    if ( ubicacionCliente == null ) {
                        continue;
                    }
                    LatLng ubicacion = new LatLng( ubicacionCliente.getLatitude(),
                            ubicacionCliente.getLongitude() );
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position( ubicacion )
                            .title( cliente.getCliente().getString( "Nombre" ) )
                            .snippet( cliente.getCliente().getString( "Direccion" ) )
                            .icon( BitmapDescriptorFactory.fromResource( R.drawable.marker_clie ) );

                    googleMap.addMarker( markerOptions );
                    coordenadas.add( ubicacion );
                }
                polyline.setPoints( coordenadas );
            }

            // The camera centres on the first client, when there is one.
            if ( !coordenadas.isEmpty() ) {
                LatLng ubicacion = coordenadas.get( 0 );
                googleMap.moveCamera( CameraUpdateFactory.newLatLngZoom( ubicacion, 20 ) );
            }

            fechas = (List<String>) getArguments().getSerializable( "fechas" );

            ArrayAdapter<String> stringArrayAdapter = null;
            if ( fechas != null ) {
                stringArrayAdapter = new ArrayAdapter<>( rootView.getContext(),
                        R.layout.dates_row, R.id.list_content, fechas );
            }
            // With no dates the adapter is null, which leaves the list empty.
            fechasListView.setAdapter( stringArrayAdapter );
        }
    };

    /**
     * Example: 3 clients and 2 dates queue 6 objects. saveEventually queues each save, so the
     * dialog appears without waiting for the server. A missing user "nombre", client "Ubicacion"
     * or client "Nombre" queues nothing and is told of.
     */
    public void saveRutero(View view) {
        // Until the map callback has read the clients and the dates there is nothing to save.
        if (clientes == null || fechas == null) {
            return;
        }
        // These checks finish before the first save, which is why the requireNonNull calls below
        // never throw.
        for (ClienteItem cliente : clientes) {
            if (user.getString("nombre") == null || cliente.cliente.getParseGeoPoint("Ubicacion") == null
                    || cliente.cliente.getString("Nombre") == null) {
                Utils.showMessage(context, getString(R.string.oops), getString(R.string.algo_salio_mal));
                return;
            }
        }
        // showSaving(false) shows the progress bar and hides the save button, so it cannot be
        // pressed again while objects are queued.
        showSaving(false);

        for (ClienteItem cliente : clientes) {
            for (String fecha : fechas) {
                ParseObject ruteroDia = new ParseObject("Rutero");
                // Each record stores the user and the client both as pointers and as copied name
                // text, plus the client's location and the date string as given.
                ruteroDia.put("User", Objects.requireNonNull(user.getString("nombre")));
                ruteroDia.put("UsuarioPointer", user);
                ruteroDia.put("Coord_Actividad", Objects.requireNonNull(cliente.cliente.getParseGeoPoint("Ubicacion")));
                ruteroDia.put("ClientePointer", cliente.cliente);
                ruteroDia.put("Cliente", Objects.requireNonNull(cliente.cliente.getString("Nombre")));
                ruteroDia.put("checkIn_Fecha", fecha);
                ruteroDia.saveEventually();
            }
        }

        showSavedDialog(context);
    }

    /**
     * False shows the progress bar and hides the button; true does the reverse.
     */
    public final void showSaving(Boolean saving){
        progressBar.setVisibility(saving ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(saving ? View.VISIBLE : View.GONE);
    }

    public final void showSavedDialog(Context context) {
        // Brings the save button back before the dialog opens.
        showSaving(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.rutero_guardado));
        builder.setMessage(getString(R.string.rutero_guardado_message));

        builder.setNegativeButton(getString(R.string.regresar_inicio), this::goHome);

        // Cancels the dialog and navigates to ruteroFragment to save another route.
        builder.setPositiveButton(getString(R.string.guardar_otra_ruta), (dialog, which) -> {
            dialog.cancel();
            Navigation.findNavController( rootView ).navigate( R.id.action_mapsRuteroFragment_to_ruteroFragment );
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    public void goHome(DialogInterface dialog, int which) {
        dialog.cancel();
        // Popping up to and including the mobile_navigation graph clears the back stack, so Back
        // from home does not return to these screens.
        NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.mobile_navigation, true).build();
        Navigation.findNavController( rootView ).navigate(R.id.action_mapsRuteroFragment_to_homeFragment,
                null, navOptions);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapFragment.onDestroyView();
        rootView = null;
    }
}
