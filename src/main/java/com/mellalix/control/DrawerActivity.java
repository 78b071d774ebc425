package com.mellalix.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.k.g_2;
import b.h.d.p;
import b.j.b.e_2;
import b.p.z;
import b.s.i_2;
import b.s.j_2;
import b.s.k_2;
import b.s.k_2$a;
import b.s.o;
import b.s.w.c_2;
import b.s.w.d_2;

import c.e.a.b.c.m.r;
import c.f.a.adapters.ZoneAdapter;
import app.events.viewmodels.EstadoViewModel;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.ParseCallback1;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * En esta actividad se controla la navegacion del usuario por las
 * principales opciones de la aplicacion a traves del menu toolbar y el menu NavigationDrawer.
 * El layout XML contiene el NavHost que cambia los destinos o fragmentos de acuerdo a la
 * interaccion del usuario.
 */
public class DrawerActivity extends g_2
        implements NavigationView.OnNavigationItemSelectedListener,
        ZoneAdapter.ZoneListener {

    public EstadoViewModel viewModel;
    public List<String> zonas;
    public c_2 appBarConfiguration;
    public ParseUser mCurrentUser = ParseUser.getCurrentUser();

    /**
     * Handles the toolbar Up action. A top-level destination with an openable layout opens that
     * layout. Otherwise it navigates up, then tries configuration.c, and finally falls back to
     * super.M().
     */
    @Override
    public boolean M() {
        NavController navController =
                a.a.a.b.a_2.z(this, R.id.nav_host_fragment_main);
        c_2 configuration = this.appBarConfiguration;
        e_2 openableLayout = configuration.b;
        j_2 currentDestination = navController.d();
        Set<Integer> topLevelDestinations = configuration.a;
        boolean handled;
        if (openableLayout != null && currentDestination != null
                && a.a.a.b.a_2.V(currentDestination, topLevelDestinations)) {
            // Top level destination with an openable layout
            openableLayout.a();
            handled = true;
        } else {
            boolean navigatedUp;
            if (navController.e() == 1) {
                // Only one destination on the back stack: start the parent destination in a new task
                j_2 destination = navController.d();
                int destinationId = destination.f;
                k_2 parent = destination.e;
                // Walks up the parent graphs until one whose start id (m) differs from the id
                // being left. A graph that starts at the current destination is skipped, because
                // going up to it would show the same screen. If no such parent exists, navigatedUp
                // stays false.
                while (true) {
                    if (parent == null) {
                        navigatedUp = false;
                        break;
                    }
                    if (parent.m != destinationId) {
                        Bundle args = new Bundle();
                        Activity activity = navController.b_4;
                        // When the activity was opened from a deep link with data, that intent and
                        // the arguments matched from it are passed on to the parent.
                        if (activity != null && activity.getIntent() != null
                                && navController.b_4.getIntent().getData() != null) {
                            args.putParcelable("android-support-nav:controller:deepLinkIntent",
                                    navController.b_4.getIntent());
                            j_2.a_2 match = navController.d.e(new i_2(navController.b_4.getIntent()));
                            if (match != null) {
                                args.putAll(match.d.a(match.e));
                            }
                        }
                        Context context = navController.a;
                        Intent intent;
                        // From an Activity context the same activity class is relaunched.
                        // Otherwise the package launch intent is used, or an empty intent if the
                        // package has none.
                        if (context instanceof Activity) {
                            intent = new Intent(context, context.getClass());
                        } else {
                            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            if (intent == null) {
                                intent = new Intent();
                            }
                        }
                        intent.addFlags(268468224);
                        k_2 graph = navController.f();
                        int parentId = parent.f;
                        if (graph != null) {
                            // Breadth-first search of the whole graph, including nested graphs,
                            // for the parent id. It throws if the id is missing.
                            ArrayDeque<j_2> pending = new ArrayDeque<>();
                            pending.add(graph);
                            j_2 found = null;
                            while (!pending.isEmpty() && found == null) {
                                j_2 node = pending.poll();
                                if (node.f == parentId) {
                                    found = node;
                                    continue;
                                }
                                if (node instanceof k_2) {
                                    k_2 nodeGraph = (k_2) node;
                                    k_2$a children = new k_2$a(nodeGraph);
                                    while (children.hasNext()) {
                                        pending.add((j_2) children.next());
                                    }
                                }
                            }
                            if (found == null) {
                                String name = j_2.d(context, parentId);
                                throw new IllegalArgumentException("Navigation destination " + name
                                        + " cannot be found in the navigation graph " + graph);
                            }
                            intent.putExtra("android-support-nav:controller:deepLinkIds", found.b());
                        }
                        intent.putExtra("android-support-nav:controller:deepLinkExtras", args);
                        // deepLinkIds is set whenever a graph exists, so in practice this throws
                        // only when no graph was set.
                        if (intent.getIntArrayExtra("android-support-nav:controller:deepLinkIds") == null) {
                            if (graph == null) {
                                throw new IllegalStateException("You must call setGraph() before constructing the deep link");
                            }
                            throw new IllegalStateException("You must call setDestination() before constructing the deep link");
                        }
                        p taskStackBuilder = new p(context);
                        taskStackBuilder.a(new Intent(intent));
                        // Every intent in the built stack gets the deep-link intent, so each
                        // recreated screen can read it.
                        for (int i = 0; i < taskStackBuilder.d.size(); i++) {
                            taskStackBuilder.d.get(i).putExtra("android-support-nav:controller:deepLinkIntent", intent);
                        }
                        taskStackBuilder.c();
                        Activity currentActivity = navController.b_4;
                        if (currentActivity != null) {
                            // The current activity is finished after the new task starts, so Back
                            // does not return to it.
                            currentActivity.finish();
                        }
                        navigatedUp = true;
                        break;
                    }
                    destinationId = parent.f;
                    parent = parent.e;
                }
            } else {
                navigatedUp = navController.k();
            }
            if (!navigatedUp) {
                c_2.b_2 fallback = configuration.c;
                handled = fallback != null ? fallback.a() : false;
            } else {
                handled = true;
            }
        }
        return handled || super.M();
    }

    /**
     * Verifica que el destino no es el actual.
     *
     * @param d identificador del destino a ser verificado.
     * @return true si no es el actual.
     */
    public final boolean isNotCurrentDestination(int d) {
        // Throws NullPointerException if the controller has no current destination yet.
        return d !=
                Objects.requireNonNull(a.a.a.b.a_2.z(this,
                        R.id.nav_host_fragment_main).d()).f;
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
        // A null estado comes from no local record or a query error. The switch then stays off
        // with no listener, so toggling it saves nothing and notifies no one.
        if (estado != null) {
            switchMaterial.setChecked(estado.getBoolean("activo"));
            switchMaterial.setOnCheckedChangeListener((buttonView, isChecked) -> {
                estado.put("activo", isChecked);
                // The state is pinned only to the local datastore, which is where onCreate reads
                // it from.
                estado.pinInBackground();
                if (isChecked) {
                    viewModel.setActivo(true);
                    r.s0(getApplicationContext(),
                            "Activo");
                    notifyAdmins(true);
                } else {
                    viewModel.setActivo(false);
                    r.s0(getApplicationContext(),
                            "Inactivo");
                    notifyAdmins(false);
                }
            });
        } else {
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
        // Nothing is sent on a query error or an empty list. One push is sent per user.
        if (e == null) {
            for (Object u : userList) {
                ParseUser user = (ParseUser) u;
                ParseQuery installationQuery = ParseInstallation.getQuery();
                // Each push targets only the installations of that user in the sender's current
                // city.
                installationQuery.builder.where.put("user", user);
                installationQuery.builder.where
                        .put("Ciudad",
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
        // If logout fails, the user stays on this screen with no message.
        ParseCallback1<ParseException> callback = e -> {
            if (e == null) {
                Intent intent = new Intent(DrawerActivity.this,
                        MainActivity.class);
                startActivity(intent);
                DrawerActivity.this.finish();
            }
        };
        r.callbackOnMainThreadAsync(ParseUser.getCurrentUserController().logOutAsync(),
                callback);
    }


    /**
     * Consulta otros administradores en la ciudad y les notifica el cambio.
     *
     * @param isChecked si esta activo.
     */
    public final void notifyAdmins(boolean isChecked) {
        // Recipients are users in the same city with a different email who have both Administrador
        // and AdmCompleto set. The current user is therefore excluded.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.builder.where.put("Ciudad", mCurrentUser.getString("Ciudad"));
        query.builder.addConditionInternal("email", "$ne",
                mCurrentUser.getString("email"));
        query.builder.where.put("Administrador", true);
        query.builder.where.put("AdmCompleto", true);
        query.findInBackground((users, e) -> sendUserPush(isChecked, users, e));
    }

    @Override
    public boolean onNavigationItemSelected(@androidx.annotation.NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // Each drawer destination is navigated to only if it is not already shown, using the
            // same options each time.
            if (isNotCurrentDestination(R.id.homeFragment)) {
                o navOptions =
                        new o(false, R.id.mobile_navigation,
                                true, -1,
                                -1, -1, -1);
                a.a.a.b.a_2.z(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .i(R.id.homeFragment, null, navOptions);
            }
        } else if (id == R.id.nav_list_cli) {
            // Avoid navigating again to the current destination
            if (isNotCurrentDestination(R.id.listaClientesFragment)) {
                o navOptions =
                        new o(false, R.id.mobile_navigation,
                                true, -1,
                                -1, -1, -1);
                a.a.a.b.a_2.z(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .i(R.id.listaClientesFragment, null, navOptions);
            }
        } else if (id == R.id.nav_reg_act) {
            if (isNotCurrentDestination(R.id.registroActividadesFragment)) {
                o navOptions =
                        new o(false, R.id.mobile_navigation,
                                true, -1,
                                -1, -1, -1);
                a.a.a.b.a_2.z(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .i(R.id.registroActividadesFragment, null, navOptions);
            }
        } else if (id == R.id.nav_rutero) {
            if (isNotCurrentDestination(R.id.ruteroFragment)) {
                o navOptions =
                        new o(false, R.id.mobile_navigation,
                                true, -1,
                                -1, -1, -1);
                a.a.a.b.a_2.z(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .i(R.id.ruteroFragment, null, navOptions);
            }
        } else if (id == R.id.nav_visitas) {
            if (isNotCurrentDestination(R.id.visitasFragment)) {
                o navOptions =
                        new o(false, R.id.mobile_navigation,
                                true, -1,
                                -1, -1, -1);
                a.a.a.b.a_2.z(DrawerActivity.this, R.id.nav_host_fragment_main)
                        .i(R.id.visitasFragment, null, navOptions);
            }
        } else if (id == R.id.nav_cambio_zona) {
            // The adapter receives the dialog so that onZoneClicked can dismiss it.
            LayoutInflater inflater = LayoutInflater.from(DrawerActivity.this);
            View dialoglayout = inflater.inflate(R.layout.zonas_list, findViewById(R.id.drawer_layout), false);
            AlertDialog.Builder builder = new AlertDialog.Builder(DrawerActivity.this);
            builder.setTitle(getString(R.string.zona_supervisar));
            builder.setView(dialoglayout);
            RecyclerView recyclerView = dialoglayout.findViewById(R.id.rvCate);
            AlertDialog alertDialog = builder.create();
            LinearLayoutManager layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL,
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
        // The drawer is closed from a posted message after this method returns. Returning false
        // leaves the item unmarked as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        new Handler().post(() -> drawer.c(Gravity.START));
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back finishes the whole activity instead of popping the navigation back stack.
        finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // A fixed-size list read from the Zonas resource; onZoneClicked indexes it by adapter
        // position.
        zonas = Arrays.asList(getResources().getStringArray(R.array.Zonas));
        Toolbar toolbar = findViewById(R.id.toolbar);
        N(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        b.b.k.c_2 toggle = new b.b.k.c_2(this, drawer,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // Register the toggle as drawer listener
        if (drawer.w == null) {
            drawer.w = new ArrayList<>();
        }
        drawer.w.add(toggle);
        // Sync the toggle indicator with the drawer state
        DrawerLayout toggleDrawer = toggle.b;
        View startDrawer = toggleDrawer.f(Gravity.START);
        if (startDrawer != null && toggleDrawer.o(startDrawer)) {
            toggle.e(1.0F);
        } else {
            toggle.e(0.0F);
        }
        if (toggle.e) {
            b.b.m.a.b_2 arrowDrawable = toggle.c;
            DrawerLayout layout = toggle.b;
            View drawerView = layout.f(Gravity.START);
            int descriptionRes = (drawerView != null && layout.o(drawerView)) ? toggle.g : toggle.f;
            // The warning is logged only once; i records that it was shown.
            if (!toggle.i && !toggle.a.d()) {
                Log.w("ActionBarDrawerToggle",
                        "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                toggle.i = true;
            }
            toggle.a.b(arrowDrawable, descriptionRes);
        }

        NavController navController =
                a.a.a.b.a_2.z(DrawerActivity.this,
                        R.id.nav_host_fragment_main);
        // The start destination of the graph is the top level destination
        j_2 startDestination = navController.f();
        HashSet<Integer> topLevelDestinations = new HashSet<>();
        // Descends through nested graphs until it reaches a non-graph start destination. That
        // destination's id is the only top-level id. The same walk runs twice: this configuration
        // has no drawer and serves M, and the second one includes the drawer for the toolbar
        // listener.
        while (startDestination instanceof k_2) {
            k_2 graph = (k_2) startDestination;
            startDestination = graph.i(graph.m);
        }
        topLevelDestinations.add(startDestination.f);
        appBarConfiguration = new c_2(topLevelDestinations, null, null, null);
        j_2 drawerStartDestination = navController.f();
        HashSet<Integer> drawerTopLevelDestinations = new HashSet<>();
        while (drawerStartDestination instanceof k_2) {
            k_2 graph = (k_2) drawerStartDestination;
            drawerStartDestination = graph.i(graph.m);
        }
        drawerTopLevelDestinations.add(drawerStartDestination.f);
        c_2 drawerConfiguration = new c_2(drawerTopLevelDestinations, drawer, null, null);

        // Customize toolbar title
        navController.a(new b.s.w.b_2(this, drawerConfiguration));

        // Manage events on NavigationView
        navigationView.setNavigationItemSelectedListener(new d_2(navController, navigationView));

        // Customize NavigationView
        WeakReference<NavigationView> weakReference = new WeakReference<>(navigationView);
        navController.a(new b.s.w.e_2(weakReference, navController));


        // Replaces the listener set just above, so item clicks reach onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        viewModel = new z(this).a(EstadoViewModel.class);

        // The header layout is the first child of the navigation view.
        View headerView = navigationView.j.e.getChildAt(0);
        TextView fullName =
                headerView.findViewById(R.id.textViewNombre);
        TextView eMail = headerView.findViewById(R.id.textViewEmail);
        TextView city = headerView.findViewById(R.id.tvZona);
        SwitchMaterial switchMaterial = headerView.findViewById(R.id.swInOut);
        CircleImageView profile =
                headerView.findViewById(R.id.imageViewProfile);
        // Without a logged-in user the header fields are left as laid out. mCurrentUser is read
        // once, when the field is initialized.
        if (mCurrentUser != null) {
            fullName.setText(c.m.a.n.e.d_2.a(mCurrentUser.getString("nombre")));
            eMail.setText(mCurrentUser.getString("email"));
            viewModel.zona.e(DrawerActivity.this, city::setText);

            // The photo is loaded only when the user has a "foto" file.
            if (mCurrentUser.getParseFile("foto") != null)
                c.c.a.b_2
                        .f(DrawerActivity.this)
                        .o(Objects
                                .requireNonNull(mCurrentUser
                                        .getParseFile("foto")).state.url)
                        .f(R.mipmap.ic_profile)
                        .y(profile);
        }

        // Estado del usuario guardado localmente
        ParseQuery<ParseObject> estado = new ParseQuery<>("Estado");
        // Reads only the locally pinned state. No match means a null object and an unchecked
        // switch.
        estado.fromLocalDatastore();
        ParseUser pu = this.mCurrentUser;
        estado.builder.where.put("User", pu);
        estado.getFirstInBackground((object, e) -> bindActiveSwitch(switchMaterial, object, e));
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
        query.findInBackground(r::m0);
        // Save city to server
        mCurrentUser.put("Ciudad", zonas.get(position));
        mCurrentUser.saveEventually();
        // Propagate new city to header view
        this.viewModel.zona.i(zonas.get(position));
        alertDialog.dismiss();
        // Query again to load new data
        ParseObject currentUser = mCurrentUser;
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>("Clientes");
        parseQuery.builder.addConditionInternal("Usuario",
                "$exists", true);
        parseQuery.builder.includes.add("Usuario");
        // Ciudad was just put above, so requireNonNull fails only for a null zone entry.
        parseQuery.builder.where
                .put("Zona",
                        Objects.requireNonNull(currentUser
                                .getString("Ciudad")));
        // At most 1000 clients of the zone are loaded; any beyond that are not fetched.
        parseQuery.builder.limit = 1000;
        parseQuery.findInBackground(r::l0);
    }
}
