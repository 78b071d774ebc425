/*
 * Each figure is its own LiveData, filled by a background count. loadVisited must run first: it
 * stores the user that every later query filters on, and purchase needs its visited count.
 * setPlanned and setAttended take counts made elsewhere.
 */
package com.mellalix.control.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A user's figures for the month: planned visits (Rutero rows), attended activities (Gestion
 * rows), visited clients (Gestion rows of Tipo cliente), efficiency, unproductive visits (the
 * client was closed) and purchase (the share of visits with a sale).
 */
public class UserStatsViewModel extends ViewModel {

    public final MutableLiveData<Integer> planned = new MutableLiveData<>();
    public final MutableLiveData<Integer> attended = new MutableLiveData<>();
    public final MutableLiveData<Integer> visited = new MutableLiveData<>();
    public final MutableLiveData<Integer> efficiency = new MutableLiveData<>();
    public final MutableLiveData<Integer> unproductive = new MutableLiveData<>();
    public final MutableLiveData<Integer> purchase = new MutableLiveData<>();
    /**
     * Set only by loadVisited; before that, the queries filter on a null user.
     */
    private ParseUser user;

    /**
     * Shaped as a count callback, so it can be passed straight to countInBackground; a failed
     * count leaves planned unchanged.
     */
    public void setPlanned(int count, ParseException e) {
        if (e == null) {
            planned.setValue(count);
        }
    }

    public void setAttended(int count, ParseException e) {
        if (e == null) {
            attended.setValue(count);
        }
    }

    public LiveData<Integer> loadVisited(ParseUser parseUser) {
        user = parseUser;
        visits().countInBackground((count, e) -> {
            if (e == null) {
                visited.setValue(count);
            }
        });
        return visited;
    }

    public LiveData<Integer> unproductive() {
        ParseQuery<ParseObject> query = visits();
        query.whereEqualTo("Gestion", "Cliente cerrado");
        query.countInBackground((count, e) -> {
            if (e == null) {
                unproductive.setValue(count);
            }
        });
        return unproductive;
    }

    public LiveData<Integer> purchase() {
        ParseQuery<ParseObject> query = visits();
        query.whereEqualTo("Gestion", "Venta");
        query.countInBackground((count, e) -> {
            // visited is read when this count returns, so purchase stays unset if the visited
            // count has not arrived yet.
            Integer all = visited.getValue();
            if (e == null && all != null) {
                // An integer percentage rounded down: 3 sales in 12 visits gives 25, and 1 in 3
                // gives 33; no visits gives 0 instead of dividing by zero.
                purchase.setValue(all == 0 ? 0 : count * 100 / all);
            }
        });
        return purchase;
    }

    /** The user's client visits of this month. */
    private ParseQuery<ParseObject> visits() {
        // The pattern leaves out the day, so the text is "-MM-yyyy" for the current month, which
        // every dd-MM-yyyy check-in date of that month contains.
        SimpleDateFormat format = new SimpleDateFormat("-MM-yyyy", Locale.getDefault());
        ParseQuery<ParseObject> query = new ParseQuery<>("Gestion");
        query.whereEqualTo("Usuario", user);
        query.whereEqualTo("Tipo", "cliente");
        query.whereContains("checkIn_Fecha", format.format(new Date()));
        return query;
    }
}
