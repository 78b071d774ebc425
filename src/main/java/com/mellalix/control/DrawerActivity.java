/*
 * Hosts the main navigation graph inside a drawer layout and handles the drawer menu items, the
 * toolbar Up button and the Back key. Each drawer item either navigates to a top-level fragment
 * while clearing the back stack, or opens the zone picker or the logout confirmation. Picking a
 * zone through ZoneAdapter calls onZoneClicked, which saves the new city on the current user,
 * pushes it to EstadoViewModel for the header and re-pins the clients of that city. The header
 * switch mirrors a locally pinned "Estado" object. Toggling it stores the new value locally and
 * starts notifyAdmins, whose admin query results go to DrawerFindCallback.
 */
package com.mellalix.control;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.events.DrawerFindCallback;
import app.events.DrawerSwitchCallback;
import com.mellalix.control.adapters.ZoneAdapter;
import app.events.viewmodels.EstadoViewModel;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * En esta actividad se controla la navegacion del usuario por las
 * principales opciones de la aplicacion a traves del menu toolbar y el menu NavigationDrawer.
 * El layout XML contiene el NavHost que cambia los destinos o fragmentos de acuerdo a la
 * interaccion del usuario.
 */
public class DrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ZoneAdapter.ZoneListener {

    /**
     * Shared with the header, which observes its zona; it is updated by the switch listener and by
     * onZoneClicked.
     */
    public EstadoViewModel viewModel;
    /**
     * Fixed-size list built from the Zonas string array; the zone dialog lists it in order, and
     * onZoneClicked indexes it by the clicked position.
     */
    public List<String> zonas;
    /**
     * Built without an openable layout and used only by onSupportNavigateUp; the toolbar uses a
     * separate configuration that includes the drawer.
     */
    public AppBarConfiguration appBarConfiguration;
    /**
     * Read once when the activity object is created, before onCreate, and null if no user is
     * logged in. Later writes such as put("Ciudad") change this same object, so the queries that
     * follow see the new city.
     */
    public ParseUser mCurrentUser = ParseUser.getCurrentUser();

    /**
     * Handles the toolbar Up action: a top-level destination with an openable layout opens that
     * layout, any other destination navigates up.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Because appBarConfiguration has no openable layout, NavigationUI.navigateUp here just
        // tries navController.navigateUp, and the activity default runs when that returns false.
        NavController navController =
                Navigation.findNavController(this, R.id.nav_host_fragment_main);
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Verifica que el destino no es el actual.
     *
     * @param d identificador del destino a ser verificado.
     * @return true si no es el actual.
     */
    public final boolean isNotCurrentDestination(int d) {
        // requireNonNull throws if the controller has no current destination yet, so this must run
        // only after onCreate has set up the graph.
        return d !=
                Objects.requireNonNull(Navigation.findNavController(this,
                        R.id.nav_host_fragment_main).getCurrentDestination()).getId();
    }

    /**
     * Muestra en el SwitchMaterial si el usuario esta activo y guarda
     * los cambios de estado.
     *
     * @param switchMaterial el SwitchMaterial en cuestion.
     * @param estado el Parseobject consultado asincronamente.
     */
    public void bindActiveSwitch(SwitchMaterial switchMaterial,
                                 ParseObject estado, ParseException e) {
        // The stored state is applied before the listener is attached, so this initial setChecked
        // neither saves anything nor sends notifications.
        if (estado != null) {
            switchMaterial.setChecked(estado.getBoolean("activo"));
            // Each toggle stores the new value, updates the view model, shows a toast and notifies
            // the admins; the two branches differ only in the value and the message.
            switchMaterial.setOnCheckedChangeListener((buttonView, isChecked) -> {
                estado.put("activo", isChecked);
                // pinInBackground keeps the change in the local datastore, which is where
                // onCreate's query reads the state back from.
                estado.pinInBackground();
                if (isChecked) {
                    viewModel.setActivo(true);
                    Utils.showToast(getApplicationContext(),
                            "Activo");
                    notifyAdmins(true);
                } else {
                    viewModel.setActivo(false);
                    Utils.showToast(getApplicationContext(),
                            "Inactivo");
                    notifyAdmins(false);
                }
            });
        } else {
            // With no stored state, the switch shows inactive and gets no listener, so toggling it
            // saves nothing and notifies nobody.
            switchMaterial.setChecked(false);
        }
    }

    /**
     * Envia notificacion push de cambio de estatus a los usuarios
     * de la ciudad.
     *
     * @param isChecked si esta activo.
     * @param userList los usuarios a notificar.
     */
    public void sendUserPush(boolean isChecked,
                             List userList, ParseException e) {
        // Takes the same flag that notifyAdmins hands to DrawerFindCallback, plus a user list and
        // exception as a find query delivers them. On an error nothing is sent, and an empty list
        // also sends nothing.
        if (e == null) {
            // Sends one push per user, targeted at that user's installations registered in the
            // current user's city; if three admins were found, three separate pushes go out.
            for (Object u : userList) {
                ParseUser user = (ParseUser) u;
                ParseQuery installationQuery = ParseInstallation.getQuery();
                installationQuery.whereEqualTo("user", user);
                installationQuery
                        .whereEqualTo("Ciudad",
                                mCurrentUser.getString("Ciudad"));
                ParsePush pu = new ParsePush();
                pu.setQuery(installationQuery);
                if (isChecked) {
                    pu.setMessage(getString(R.string.usuario_activo));
                } else {
                    pu.setMessage(getString(R.string.usuario_inactivo));
                }
                pu.sendInBackground();
            }
        }
    }

    /**
     * Desconecta al ParseUser actual de forma asincrona y regresa a la actividad
     * principal.
     */
    public final void logOut() {
        // Opening MainActivity and finishing happen only after a successful logout; on failure the
        // user stays on this screen with no message.
        LogOutCallback callback = e -> {
            if (e == null) {
                Intent intent = new Intent(DrawerActivity.this,
                        MainActivity.class);
                startActivity(intent);
                DrawerActivity.this.finish();
            }
        };
        ParseUser.logOutInBackground(callback);
    }


    /**
     * Consulta otros administradores en la ciudad y les notifica el cambio.
     *
     * @param isChecked si esta activo.
     */
    public final void notifyAdmins(boolean isChecked) {
        // Selects users in the current user's city who have both Administrador and AdmCompleto
        // set, and leaves out the current user by matching on email.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("Ciudad", mCurrentUser.getString("Ciudad"));
        query.whereNotEqualTo("email",
                mCurrentUser.getString("email"));
        query.whereEqualTo("Administrador", true);
        query.whereEqualTo("AdmCompleto", true);
        query.findInBackground(new DrawerFindCallback(this, isChecked));
    }

    @Override
    public boolean onNavigationItemSelected(@androidx.annotation.NonNull MenuItem item) {
        // Handles every drawer item, because onCreate registers this activity as the listener
        // after setupWithNavController, replacing the listener that call installed.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            if (isNotCurrentDestination(R.id.homeFragment)) {
                // Popping up to the graph inclusively clears the back stack, so the new
                // destination becomes its only entry; the check above skips navigating to the
                // screen already shown.
                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(R.id.mobile_navigation, true).build();
                Navigation.findNavController(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .navigate(R.id.homeFragment, null, navOptions);
            }
        } else if (id == R.id.nav_list_cli) {
            // Avoid navigating again to the current destination
            if (isNotCurrentDestination(R.id.listaClientesFragment)) {
                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(R.id.mobile_navigation, true).build();
                Navigation.findNavController(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .navigate(R.id.listaClientesFragment, null, navOptions);
            }
        } else if (id == R.id.nav_reg_act) {
            if (isNotCurrentDestination(R.id.registroActividadesFragment)) {
                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(R.id.mobile_navigation, true).build();
                Navigation.findNavController(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .navigate(R.id.registroActividadesFragment, null, navOptions);
            }
        } else if (id == R.id.nav_rutero) {
            if (isNotCurrentDestination(R.id.ruteroFragment)) {
                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(R.id.mobile_navigation, true).build();
                Navigation.findNavController(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .navigate(R.id.ruteroFragment, null, navOptions);
            }
        } else if (id == R.id.nav_visitas) {
            if (isNotCurrentDestination(R.id.visitasFragment)) {
                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(R.id.mobile_navigation, true).build();
                Navigation.findNavController(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .navigate(R.id.visitasFragment, null, navOptions);
            }
        } else if (id == R.id.nav_cambio_zona) {
            LayoutInflater inflater = LayoutInflater.from(DrawerActivity.this);
            // The drawer layout is passed only for layout params; the view is attached to the
            // dialog through setView.
            View dialoglayout = inflater.inflate(R.layout.zonas_list, findViewById(R.id.drawer_layout), false);
            AlertDialog.Builder builder = new AlertDialog.Builder(DrawerActivity.this);
            builder.setTitle(getString(R.string.zona_supervisar));
            builder.setView(dialoglayout);
            RecyclerView recyclerView = dialoglayout.findViewById(R.id.rvCate);
            // The dialog is created before the adapter so the adapter can hold it and hand it back
            // to onZoneClicked for dismissal.
            AlertDialog alertDialog = builder.create();
            LinearLayoutManager layoutManager = new LinearLayoutManager(DrawerActivity.this, LinearLayoutManager.VERTICAL,
                    false);
            recyclerView.setLayoutManager(layoutManager);
            // create a adapter and pass your list object
            ZoneAdapter adapter = new ZoneAdapter(zonas, DrawerActivity.this, alertDialog);
            recyclerView.setAdapter(adapter);
            builder.setCancelable(true);
            alertDialog.show();
        } else if (id == R.id.nav_log_out) {
            new AlertDialog.Builder(DrawerActivity.this)
                    .setTitle(getString(R.string.salir_app_title))
                    .setMessage(getString(R.string.salir_mensaje))
                    .setPositiveButton(getString(R.string.salir),
                            (dialog, which) -> logOut())
                    .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> dialog.dismiss())
                    .show();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing is posted to the main thread's queue, so it runs after this selection, including
        // any navigation started above, has been handled.
        new Handler().post(() -> drawer.closeDrawer(Gravity.START));
        // Returning false tells NavigationView not to mark the tapped item as selected.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back does not pop navigation destinations; it finishes the activity and runs any exit
        // transition.
        finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        zonas = Arrays.asList(getResources().getStringArray(R.array.Zonas));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // Register the toggle as drawer listener
        drawer.addDrawerListener(toggle);
        // Sync the toggle indicator with the drawer state
        toggle.syncState();

        NavController navController =
                Navigation.findNavController(DrawerActivity.this,
                        R.id.nav_host_fragment_main);
        // The start destination of the graph is the top level destination. This configuration
        // has no drawer and serves onSupportNavigateUp; the second one includes the drawer for
        // the toolbar.
        appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();
        // This configuration includes the drawer, so top-level destinations show the drawer icon
        // in the toolbar and other destinations show Up.
        AppBarConfiguration drawerConfiguration = new AppBarConfiguration.Builder(navController.getGraph())
                .setOpenableLayout(drawer).build();

        // Customize toolbar title
        NavigationUI.setupActionBarWithNavController(this, navController, drawerConfiguration);

        // Manage events on NavigationView
        NavigationUI.setupWithNavController(navigationView, navController);


        navigationView.setNavigationItemSelectedListener(this);
        viewModel = new ViewModelProvider(this).get(EstadoViewModel.class);

        View headerView = navigationView.getHeaderView(0);
        TextView fullName =
                headerView.findViewById(R.id.textViewNombre);
        TextView eMail = headerView.findViewById(R.id.textViewEmail);
        TextView city = headerView.findViewById(R.id.tvZona);
        SwitchMaterial switchMaterial = headerView.findViewById(R.id.swInOut);
        CircleImageView profile =
                headerView.findViewById(R.id.imageViewProfile);
        // With no logged-in user, the header texts and photo stay as the layout defines them.
        if (mCurrentUser != null) {
            fullName.setText(NameFormat.capitalize(mCurrentUser.getString("nombre")));
            eMail.setText(mCurrentUser.getString("email"));
            // The city label follows every change of zona while this activity is alive, including
            // the value set in onZoneClicked.
            viewModel.zona.observe(DrawerActivity.this, city::setText);

            // The photo loads from the ParseFile's URL with the profile icon as placeholder;
            // without a file the layout's image stays.
            if (mCurrentUser.getParseFile("foto") != null)
                Glide
                        .with(DrawerActivity.this)
                        .load(Objects
                                .requireNonNull(mCurrentUser
                                        .getParseFile("foto")).getUrl())
                        .placeholder(R.mipmap.ic_profile)
                        .into(profile);
        }

        // Estado del usuario guardado localmente
        ParseQuery<ParseObject> estado = new ParseQuery<>("Estado");
        // Reads only the local datastore, so the switch reflects the state pinned on this device;
        // the switch itself goes to DrawerSwitchCallback along with the query result.
        estado.fromLocalDatastore();
        estado.whereEqualTo("User", mCurrentUser);
        estado.getFirstInBackground(new DrawerSwitchCallback(this, switchMaterial));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onZoneClicked(int position, AlertDialog alertDialog) {
        // Query the locally stored clients
        ParseQuery<ParseObject> query = new ParseQuery<>("Clientes");
        query.fromLocalDatastore();
        // The locally stored clients of the old zone are handed to Utils.unpinClients.
        query.findInBackground(Utils::unpinClients);
        // Save city to server
        mCurrentUser.put("Ciudad", zonas.get(position));
        // saveEventually keeps the change queued until the server can be reached.
        mCurrentUser.saveEventually();
        // Propagate new city to header view
        this.viewModel.zona.setValue(zonas.get(position));
        alertDialog.dismiss();
        // Query again to load new data
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>("Clientes");
        parseQuery.whereExists("Usuario");
        parseQuery.include("Usuario");
        // The city was just put on mCurrentUser, so getString("Ciudad") already returns the chosen
        // zone; for example, picking position 2 queries clients whose Zona equals zonas.get(2).
        parseQuery
                .whereEqualTo("Zona",
                        Objects.requireNonNull(mCurrentUser
                                .getString("Ciudad")));
        // Raises the result cap from Parse's default of 100 to 1000, so more clients of the zone
        // are fetched and pinned in one query.
        parseQuery.setLimit(1000);
        parseQuery.findInBackground(Utils::pinClients);
    }
}
