/*
 * Lists users who share the current user's "Ciudad" and opens the calendar screen for the user who
 * is tapped. onUsersLoaded builds a new adapter from each list the UserViewModel emits. Reaching
 * the bottom of the RecyclerView runs a Parse query, and onFindDone writes its results into
 * viewModel.users. onDestroyView drops all view references.
 */
package com.mellalix.control;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.control.adapters.UserAdapter;
import app.events.viewmodels.UserViewModel;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class RuteroFragment extends Fragment implements UserAdapter.UserListener {

    public UserAdapter adapter;
    public RecyclerView recyclerView;
    public View rootView;
    public Context context;
    public UserViewModel viewModel;
    public ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // The view lifecycle owner stops updates once the view is destroyed, before onDestroyView
        // nulls progressBar and recyclerView.
        viewModel.getUsers(true).observe(getViewLifecycleOwner(), this::onUsersLoaded);
    }


    public void onUsersLoaded(List users) {
        progressBar.setVisibility(View.GONE);
        // A null list only hides the progress bar. An empty one replaces the list shown before.
        if (users == null) {
            return;
        }

        adapter = new UserAdapter(users, this, context);
        recyclerView.setAdapter(adapter);
    }

    public void onFindDone(List objects, ParseException e) {
        if (e == null) {
            // setValue must be called on the main thread, and Parse delivers findInBackground
            // callbacks there.
            viewModel.users.setValue(objects);
        } else if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            Utils.showToast(context, getString(R.string.algo_salio_mal));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        context = rootView.getContext();
        recyclerView = rootView.findViewById(R.id.rvUsers);
        progressBar = rootView.findViewById(R.id.progressUsuarios);
        /*CONFIGURAMOS LO PREEERTERMINADO */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        List<ParseUser> visitObjectList = new ArrayList<>();
        adapter = new UserAdapter(visitObjectList, this, context);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // false means the list is at its bottom or too short to scroll. Each scroll event
                // in that state starts another query.
                if (!recyclerView.canScrollVertically(1)) {
                    progressBar.setVisibility(View.VISIBLE);
                    ParseObject parseUser = ParseUser.getCurrentUser();
                    ParseQuery query;
                    query = ParseUser.getQuery();
                    String Ciudad = parseUser.getString("Ciudad");
                    query.whereEqualTo("Ciudad", Ciudad);
                    //Callback with the users found in the same city
                    query.findInBackground((FindCallback<ParseObject>) (objects, e) -> onFindDone(objects, e));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and clearing the fields releases the destroyed views, because the
        // fragment instance can outlive its view.
        recyclerView.setAdapter(null);
        recyclerView = null;
        rootView = null;
        progressBar = null;
        adapter = null;
        context = null;
    }

    @Override
    public void onUserClicked(ParseUser user) {
        Bundle bundle = new Bundle();
        // The tapped user is passed to the calendar destination as a Parcelable argument under
        // "user".
        bundle.putParcelable("user", user);
        NavController navController = Navigation.findNavController(rootView);
        navController.navigate(R.id.action_ruteroFragment_to_calendarFragment, bundle, null);
    }
}
