/*
 * Shows users in a list and lets the signed-in user reload them from the server, search them and
 * open one user's location screen. onCreateView builds the views and an empty adapter.
 * onActivityCreated runs after it in the fragment lifecycle and attaches an observer that swaps in
 * a new adapter for each non-empty list from the view model. The download menu action queries
 * users whose "Ciudad" equals the current user's, and onUsersFound posts the result to the view
 * model's users value and pins it locally.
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.control.adapters.UserAdapter;
import app.events.viewmodels.UserViewModel;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements UserAdapter.UserListener {
    public View rootView;
    public Context context;
    public UserAdapter userAdapter;
    public RecyclerView userRecycler;
    public UserViewModel viewModel;
    public ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // Each non-empty list replaces the adapter outright, so a search filter applied to the old
        // adapter is lost. A null or empty list keeps the previous adapter on screen.
        viewModel.getUsers(false).observe(getViewLifecycleOwner(), sharedUsers -> {
            // Runs before the check so that even an empty result hides the progress bar and shows
            // the list again.
            showLoading(false);
            if (sharedUsers != null && !sharedUsers.isEmpty()) {
                userAdapter = new UserAdapter(sharedUsers, this, context);
                userRecycler.setAdapter(userAdapter);
            }
        });
    }

    /**
     * Only a successful query updates the model. The results are also pinned to the local
     * datastore so they stay available offline.
     * A failed one shows the list again, with a message.
     */
    public void onUsersFound(List<ParseUser> foundUsers, ParseException exception) {
        if (exception == null) {
            // postValue can be called from any thread and delivers on the main thread later. This
            // branch does not call showLoading itself.
            viewModel.users.postValue(foundUsers);
            // Pinning runs in the background with no callback, so a failed pin goes unreported.
            ParseObject.pinAllInBackground(foundUsers);
        } else {
            showLoading(false);
            Utils.showMessage(context, getString(R.string.oops), getString(R.string.algo_salio_mal));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        context = rootView.getContext();
        userRecycler = rootView.findViewById(R.id.rvUsers);
        progressBar = rootView.findViewById(R.id.progressUsuarios);

        //Se setean los criterios del RecyclerView que muestra los usuarios
        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext());
        userRecycler.setLayoutManager(manager);

        // An empty adapter is set up front so the list has an adapter, and search has a target,
        // before any data arrives.
        List<ParseUser> emptyUsers = new ArrayList<>();
        userAdapter = new UserAdapter(emptyUsers, this, context);
        userRecycler.setAdapter(userAdapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and dropping the view fields lets the inflated views be released
        // with the fragment.
        userRecycler.setAdapter(null);
        userRecycler = null;
        rootView = null;
    }

    @Override
    public void onUserClicked(ParseUser user) {
        // Compares references, so only the very instance returned by getCurrentUser is skipped,
        // and tapping that entry does nothing.
        if (ParseUser.getCurrentUser() != user) {
            Intent singleClient = new Intent(context, UserLocationActivity.class);
            // With FLAG_ACTIVITY_SINGLE_TOP an instance already on top of the task receives the
            // intent instead of a new one being created.
            singleClient.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            singleClient.putExtra("usuario", user);
            context.startActivity(singleClient);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.buscar_cliente));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Filtering runs only on submit, against whichever adapter is current; a later
                // adapter swap by the observer shows its list unfiltered.
                if (userAdapter != null) {
                    userAdapter.getFilter().filter(text);
                }
                return false;
            }
        });
    }

    /**
     * The progress bar and the list are never visible together: true shows only the bar, false
     * only the list.
     */
    public final void showLoading(boolean loading){
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        userRecycler.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_download) {

            showLoading(true);
            ParseObject currentUser = ParseUser.getCurrentUser();
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            // The user's own "Ciudad" value, which LoginFragment stores for administrators at
            // sign-in, decides which users are fetched.
            String zone = currentUser.getString("Ciudad");
            query.whereEqualTo("Ciudad", zone);

            query.findInBackground(this::onUsersFound);
        }
        return false;
    }
}
