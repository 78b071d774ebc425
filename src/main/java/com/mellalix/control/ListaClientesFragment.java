/*
 * Lists the clients of the signed-in user's zone and lets the user reload them from the server,
 * search them and open one client. onActivityCreated observes the list from the view model and
 * replaces the adapter on every emission. The download action queries "Clientes" whose "Zona"
 * equals the current user's "Ciudad". onClientesFound then wraps each result with its "Usuario"
 * user and sets the list on the view model. onCreateView supplies the views and an empty adapter,
 * and the lifecycle runs it before onActivityCreated.
 */
package com.mellalix.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.control.adapters.ClientAdapter;
import app.events.viewmodels.ClientesViewModel;

import com.mellalix.control.model.ClienteItem;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListaClientesFragment extends Fragment implements ClientAdapter.ClientListener {

    public Context context;
    public View rootView;
    public ClientAdapter clientesAdapter;
    public ClientesViewModel viewModel;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    //Solicita los clientes disponibles a través del ViewModel
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ClientesViewModel.class);

        // Unlike the user list, every emission replaces the adapter with no check for null or an
        // empty list, so an empty result is shown as an empty screen.
        viewModel.loadClientes(null).observe(getViewLifecycleOwner(), sharedClientes -> {
                clientesAdapter = new ClientAdapter(sharedClientes, this, context);
                recyclerView.setAdapter(clientesAdapter);
        });
    }

    /**
     * On error the progress bar is hidden and a message shown. On success the raw objects are pinned
     * for offline use. Each item pairs a client with its "Usuario" user, which the query already
     * fetched through include.
     */
    public void onClientesFound(List<ParseObject> foundClientes, ParseException exception) {
        if (exception == null) {
            // Pinning runs in the background with no callback, so a failed pin goes unreported.
            ParseObject.pinAllInBackground(foundClientes);
            ArrayList<ClienteItem> clientesItems = new ArrayList<>();

            for (ParseObject tCliente : foundClientes) {
                ClienteItem tempItem = new ClienteItem();
                tempItem.cliente = tCliente;
                tempItem.usuario = tCliente.getParseUser("Usuario");
                clientesItems.add(tempItem);
            }

            // setValue must be called on the main thread and notifies active observers at once,
            // before the progress bar is hidden and the toast shown.
            viewModel.clientes.setValue(clientesItems);
            showLoading(false);
            Toast.makeText(context, getString(R.string.clientes_actualizados), Toast.LENGTH_LONG).show();
        } else {
            showLoading(false);
            Utils.showMessage(context, getString(R.string.oops), getString(R.string.algo_salio_mal));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.lista_clientes_fragment, container, false);
        context = rootView.getContext();
        recyclerView = rootView.findViewById(R.id.listaClientes);
        progressBar = rootView.findViewById(R.id.progressClientes);

        //Se setean los criterios del RecyclerView que muestra la lista de clientes del usuario
        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(manager);

        // Starts with an empty adapter so the list and search have a target before data arrives.
        List<ClienteItem> emptyClients = new ArrayList<>();
        clientesAdapter = new ClientAdapter(emptyClients, this, context);
        recyclerView.setAdapter(clientesAdapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView.setAdapter(null);
        recyclerView = null;
        rootView = null;
    }

    /**
     * Toggles only the progress bar; the list stays visible during a download.
     */
    public final void showLoading(Boolean loading){
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClientClicked(ParseObject client) {
        // SINGLE_TOP lets an instance of ClientesSingle already on top receive this intent instead
        // of a new one being started.
        Intent singleClient = new Intent(context, ClientesSingle.class);
        singleClient.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        singleClient.putExtra("cliente", client);
        context.startActivity(singleClient);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.cliente_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.buscar_cliente));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Filtering happens only on submit, against the adapter currently attached.
                if (clientesAdapter != null) {
                    clientesAdapter.getFilter().filter(text);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_download) {
            // Shows the progress bar directly; every path of onClientesFound hides it again.
            progressBar.setVisibility(View.VISIBLE);
            ParseObject currentUser = ParseUser.getCurrentUser();
            ParseQuery<ParseObject> query = new ParseQuery<>("Clientes");
            // Only clients that have a "Usuario" are returned, and include fetches that user along
            // with each client so onClientesFound can read it without another request.
            query.whereExists("Usuario");
            query.include("Usuario");
            // Requires the current user to have a "Ciudad"; without one this throws before the
            // query is sent.
            String zone = Objects.requireNonNull(currentUser.getString("Ciudad"));
            query.whereEqualTo("Zona", zone);
            // Caps the result at 1000 clients; further matches are not returned.
            query.setLimit(1000);
            query.findInBackground(this::onClientesFound);
        }
        return false;
    }
}
