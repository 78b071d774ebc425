/*
 * Lists the clients of the user's zone with checkboxes. It passes the checked clients, along with
 * the dates and the user it received, on to the route map.
 */
package com.mellalix.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.viewmodels.ClientesViewModel;
import com.mellalix.control.adapters.SelectableClientAdapter;

import java.util.ArrayList;

/**
 * The route's clients: the zone's clients with a checkbox each. Next opens the map with the
 * checked clients under "key", the dates under "fechas" and the user.
 */
public class ClientesRuteroFragment extends Fragment {
    public RecyclerView recyclerView;
    /**
     * Starts with an empty adapter so the list is attached before the clients arrive.
     */
    public SelectableClientAdapter adapter = new SelectableClientAdapter(new ArrayList<>());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clientes_rutero, container, false);
        recyclerView = rootView.findViewById(R.id.rvClientesRutero);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setAdapter(adapter);
        // Passing null makes ClientesViewModel use the signed-in user's Ciudad; observing with the
        // view's lifecycle stops updates once the view is gone.
        new ViewModelProvider(this).get(ClientesViewModel.class).loadClientes(null)
                .observe(getViewLifecycleOwner(), clientes -> {
                    // Every update swaps in a new adapter, so checks made in the old one are
                    // dropped.
                    adapter = new SelectableClientAdapter(clientes);
                    recyclerView.setAdapter(adapter);
                });
        rootView.findViewById(R.id.btnNext).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // adapter is read at click time, so the checks come from the latest list; they are
            // copied into an ArrayList so they can go as a Serializable.
            bundle.putSerializable("key", new ArrayList<>(adapter.selected));
            // The dates arrive as fechasString and leave under fechas.
            bundle.putSerializable("fechas", requireArguments().getSerializable("fechasString"));
            bundle.putParcelable("user", requireArguments().getParcelable("user"));
            Navigation.findNavController(view).navigate(R.id.action_clientesRuteroFragment_to_mapsRuteroFragment, bundle);
        });
        return rootView;
    }
}
