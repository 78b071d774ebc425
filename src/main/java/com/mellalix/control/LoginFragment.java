/*
 * Signs an administrator in with email, password and a chosen zone, then routes to the main screen
 * or to profile registration. The sign-in click validates the fields in order. If all pass, it
 * starts a background Parse login with a LoginDoneCallback holding the first zone chip and the
 * clicked view. onLoginDone handles the outcome: administrators get the zone saved as their
 * "Ciudad" and then either the local start-up objects plus DrawerActivity or the registration
 * screen, while anyone else is logged out again. Zones come from the Zonas array, either through
 * the chip field's dropdown or through a dialog whose pick replaces the chips.
 */
package com.mellalix.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.events.LoginDoneCallback;
import com.mellalix.control.adapters.ZoneAdapter;

import com.hootsuite.nachos.NachoTextView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginFragment extends Fragment implements ZoneAdapter.ZoneListener, View.OnClickListener {

    public LinearLayout FormularioRegistro;
    public Context context;
    public List<String> listaZonas;
    public NachoTextView zonasInput;
    public ProgressBar progressBar;
    public EditText email;
    public EditText password;

    /**
     * Three outcomes: a user object, a failure other than object-not-found, or anything else;
     * every branch hides the progress bar.
     */
    public void onLoginDone(String zona, View view, ParseUser user, ParseException e) {
        if (user != null) {
            //Se consultan los valores de los campos que indican el perfil
            //de Administrador y si su perfil ha sido completado
            boolean admisionCompleta = user.getBoolean("AdmCompleto");
            // Both flags come from the user object the login returned; a missing field reads as
            // false.
            boolean esAdmin = user.getBoolean("Administrador");
            //Se valida el Perfil de consulta para continuar en el proceso
            if (esAdmin) {
                // The chosen zone becomes the user's "Ciudad", which the user and client lists
                // later match against; saveEventually queues the save, so navigation does not wait
                // for the server.
                user.put("Ciudad", zona);
                user.saveEventually();
                showProgress(false);
                // With a completed admission the local objects are pinned, DrawerActivity started
                // and the hosting activity finished, which requires the clicked view's context to
                // be MainActivity; otherwise the user goes on to registration.
                if (admisionCompleta) {
                    /*Si admision completa = TRUE, se crean en Pin los Objetos que tienen el control
                    de la Visita abierta, cerrada, etc.*/
                    createInitialObjects(user);
                    //Se abre la pantalla principal
                    startActivity(new Intent(requireContext(), DrawerActivity.class));
                    ((MainActivity) view.getContext()).finish();

                } else {
                    //Se completa el registro del perfil
                    Navigation.findNavController(view).navigate(R.id.action_loginFragment_to_registerFragment);
                }
            } else {
                // A non-administrator is signed out again at once, so no session is left behind.
                ParseUser.logOut();
                showProgress(false);
                Utils.showMessage(requireContext(), context.getString(R.string.perfil_incorrecto), context.getString(R.string.debe_perfil_adm));
            }
        } else if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
            // A network or server failure says nothing about the email or the password.
            showProgress(false);
            Utils.showMessage(requireContext(), context.getString(R.string.oops), context.getString(R.string.algo_salio_mal));
        } else {
            //No existe el usuario, o se equivocó indicando la contraseña
            showProgress(false);
            Utils.showMessage(requireContext(), context.getString(R.string.no_existe_usuario), context.getString(R.string.no_usuario_mensaje));
        }
    }

    /**
     * True shows only the progress bar, false only the form.
     */
    public final void showProgress(Boolean State){
        progressBar.setVisibility(State ? View.VISIBLE : View.GONE);
        FormularioRegistro.setVisibility(State ? View.GONE : View.VISIBLE);

    }

    /**
     * Pins five objects, each pointing to the user, to the local datastore only; none is saved to
     * the server here. Four start with "visitaAbierta" false and the "Estado" object with "activo"
     * true.
     */
    public final void createInitialObjects(ParseUser user) {
        //Se crean objetos en Pin local
        ParseObject estadoVisita = new ParseObject("EstadoVisita");
        estadoVisita.put("User", user);
        estadoVisita.put("visitaAbierta", false);
        estadoVisita.pinInBackground();

        //Se crean objetos en Pin local
        ParseObject almuerzo = new ParseObject("Almuerzo");
        almuerzo.put("User", user);
        almuerzo.put("visitaAbierta", false);
        almuerzo.pinInBackground();

        //Se crean objetos en Pin local
        ParseObject banco = new ParseObject("Banco");
        banco.put("User", user);
        banco.put("visitaAbierta", false);
        banco.pinInBackground();

        //Se crean objetos en Pin local
        ParseObject oficina = new ParseObject("Oficina");
        oficina.put("User", user);
        oficina.put("visitaAbierta", false);
        oficina.pinInBackground();

        //Se crean objetos en Pin local
        ParseObject objetoEstado = new ParseObject("Estado");
        objetoEstado.put("User", user);
        objetoEstado.put("activo", true);
        objetoEstado.pinInBackground();
    }

    /**
     * The ZoneAdapter gets the dialog so that a picked zone can close it, as onZoneClicked does.
     */
    public final void showZonasDialog(Context context, View view, List<String> zones) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent only supplies layout parameters, since the layout is not attached to it.
        View layout = inflater.inflate(R.layout.zonas_list,
                view.findViewById(R.id.loginFragment), false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(layout);
        RecyclerView ZonesRecycler = layout.findViewById(R.id.rvCate);
        AlertDialog dialogZonas = dialogBuilder.create();
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        ZonesRecycler.setLayoutManager(manager);
        ZoneAdapter zoneAdapter = new ZoneAdapter(zones, this, dialogZonas);
        ZonesRecycler.setAdapter(zoneAdapter);
        dialogBuilder.setCancelable(true);
        dialogZonas.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_login, container, false);
        context = root.getContext();
        // The same Zonas array feeds both the dialog list and the dropdown, so dialog positions
        // index listaZonas directly.
        String[] arraySpinner = context.getResources().getStringArray(R.array.Zonas);
        // Arrays.asList gives a fixed-size list backed by the array.
        listaZonas = Arrays.asList(arraySpinner);
        FormularioRegistro = root.findViewById(R.id.login_form);
        progressBar = root.findViewById(R.id.login_progress_login);
        email = root.findViewById(R.id.edEmailLogin);
        password = root.findViewById(R.id.edPasswordLogin);
        ImageView ListaZonas = root.findViewById(R.id.imListaZonas);
        zonasInput = root.findViewById(R.id.edZonas);
        TextView Registrarse = root.findViewById(R.id.forgot_pass);
        Button btnRegistrarse = root.findViewById(R.id.sign_in_button);

        ListaZonas.setOnClickListener(view -> showZonasDialog(context, view, listaZonas));

        ArrayAdapter<String> zonesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.Zonas));

        zonasInput.setAdapter(zonesAdapter);

        // Tapping a chip removes it and re-enables the field, so the user can pick another zone.
        zonasInput.setOnChipClickListener((chip, event) -> {
                    zonasInput.setEnabled(true);
                    zonasInput.removeChip(chip);
                });

        Registrarse.setOnClickListener(this);
        btnRegistrarse.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_pass:
                Navigation.findNavController(v).navigate(R.id.action_loginFragment_to_forgotPasswordFragment,
                        null, null);
                break;
            case R.id.sign_in_button:
                //Validación entre Email y Contraseña
                String correo1 = email.getText().toString();
                String pass = password.getText().toString();
                boolean esValido = true;

                if (TextUtils.isEmpty(correo1)) {                                       //Validar que email no esté vacío
                    esValido = false;
                    email.setError(context.getString(R.string.este_campo_oblig));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(correo1).matches()) {       //Validar que el email tenga formato correcto
                    email.setError(context.getString(R.string.email_invalido));
                    esValido = false;
                } else if (TextUtils.isEmpty(pass)) {                                   //Validar que la contraseña no esté vacía
                    password.setError(context.getString(R.string.este_campo_oblig));
                    esValido = false;
                } else if (!email.getText().toString().contains("@")) {                //Validar que el email tenga el caracter '@'
                    email.setError(context.getString(R.string.formato_correo));
                    esValido = false;
                } else if (zonasInput.getChipValues().size() == 0) {
                    zonasInput.setError(context.getString(R.string.este_campo_oblig));
                    esValido = false;
                }

                // Email and password are trimmed before sending. The progress shows right after
                // the request is queued, and the result arrives later through the callback.
                if (esValido) {
                    //Conexión con el servidor

                    ParseUser.logInInBackground(correo1.trim( ), pass.trim( ),
                            new LoginDoneCallback(this, zonasInput.getChipValues().get(0), v));
                    //Muestra el progress bar en espera de respuesta del servidor
                    showProgress(true);
                }
        }
    }

    @Override
    public void onZoneClicked(int posicion, AlertDialog dialogoImagenes) {
        // Replaces any chips with the single zone at the tapped position. Example: position 2
        // leaves one chip holding listaZonas.get(2).
        List<String> zonaTexto = new ArrayList<>();
        zonaTexto.add( listaZonas.get( posicion ) );
        zonasInput.setText( zonaTexto );
        // Closes the dialog that showZonasDialog passed to the adapter.
        dialogoImagenes.dismiss();
    }
}
