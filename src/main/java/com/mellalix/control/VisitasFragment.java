/*
 * Lists one day's visits from VisitasViewModel in a RecyclerView backed by VisitAdapter, starting
 * with today's date. A calendar menu item opens a date picker whose choice reloads the list and
 * retitles the action bar, and the search item filters the current adapter on submit. Views are
 * looked up in onCreateView and then used by onActivityCreated, the observers and the menu
 * callbacks. A progress bar shows while data loads, and an empty-state animation shows when a day
 * has no visits.
 */
package com.mellalix.control;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.control.adapters.VisitAdapter;
import app.events.models.Visit;
import app.events.viewmodels.VisitasViewModel;


import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class VisitasFragment extends Fragment implements VisitAdapter.VisitListener {

    /**
     * These view references are set in onCreateView and read by observers and menu callbacks;
     * recyclerView and rootView are cleared again in onDestroyView.
     */
    public RecyclerView recyclerView;
    public VisitAdapter adapter;
    public VisitasViewModel viewModel;
    public ProgressBar progressBar;
    public Context context;
    public LottieAnimationView emptyAnimation;
    public View rootView;

    /**
     * Runs after onCreateView, so progressBar, emptyAnimation and recyclerView already exist when
     * loading starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLoading(true);

        viewModel = new ViewModelProvider(this).get(VisitasViewModel.class);
        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // results never reach views that were released.
        viewModel.getVisitas(Utils.today()).observe(getViewLifecycleOwner(), visitas -> {
            setLoading(false);
            if(visitas.isEmpty()){
                setEmptyState(true);
            }else {
                setEmptyState(false);
                // A new adapter is built for each non-empty result; an empty one keeps the current
                // adapter, which at first is the empty placeholder from onCreateView.
                adapter = new VisitAdapter(visitas, this);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * isLoading is boxed, so it must not be null: unboxing it for the ternary would throw.
     */
    public final void setLoading(Boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public final void setEmptyState(boolean isEmpty) {
        emptyAnimation.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.visitas_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The action view declared for action_search in visitas_menu is cast to the AppCompat
        // SearchView.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.buscar_cliente));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is applied through the adapter's Filter; Android's Filter works off
                // the main thread and publishes its result later.
                if(adapter!=null)
                {
                    adapter.getFilter().filter(query);
                }

                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; only a submitted query does.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_visitas, container, false);

        recyclerView = rootView.findViewById(R.id.rvVisitas);
        emptyAnimation = rootView.findViewById(R.id.animation_empty);
        context = rootView.getContext();
        progressBar = rootView.findViewById(R.id.progressVisitas);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);


        // An empty placeholder gives the RecyclerView an adapter before the first result arrives.
        List<Visit> visitWithEstados = new ArrayList<>();

        adapter = new VisitAdapter(visitWithEstados, this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Detaching the adapter, which holds this fragment as its listener, and dropping the view
        // references lets the destroyed view be freed while the fragment instance lives on.
        recyclerView.setAdapter(null);
        recyclerView = null;
        rootView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_calendar){

            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the picker opens on
            // today and the same zero-based month reaches Utils.formatDate for both dates.
            Calendar calendar = Calendar.getInstance();

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            new DatePickerDialog(context, (view, selectedYear, selectedMonth, selectedDay)-> {
                // Loading shows once a date is chosen, so a dismissed picker leaves none behind.
                setLoading(true);

                // Each picked date is formatted with Utils.formatDate and queried again through
                // the same ViewModel.
                viewModel.getVisitas(Utils.formatDate(selectedYear, selectedMonth, selectedDay)).observe(getViewLifecycleOwner(), visitas -> {

                    // The title names the picked date unless it is today
                    if(!Utils.formatDate(year, month, day).equals(Utils.formatDate(selectedYear, selectedMonth, selectedDay)))
                    {
                        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setTitle("Visitas de "+Utils.formatDate(selectedYear, selectedMonth, selectedDay));
                    }
                    else
                    {
                        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setTitle("Visitas de hoy");
                    }

                    // Loading ends only when results arrive; a date picked while another is
                    // loading keeps the spinner until a result is delivered.
                    setLoading(false);
                    if(visitas.isEmpty()){
                        setEmptyState(true);
                    }else {
                        setEmptyState(false);
                    }
                    // An empty day replaces the previous date's visits too.
                    adapter = new VisitAdapter(visitas, this);
                    recyclerView.setAdapter(adapter);
                });

            }, year, month, day).show();
        }

        // Returning false lets other handlers, such as the host activity, still process the item.
        return false;
    }
}
