/*
 * Each getUsers call runs a fresh query, publishes its result into the same users LiveData and
 * returns that LiveData at once.
 */
package app.events.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * The users of the signed-in user's zone (Ciudad): pinned ones, or from the server.
 */
public class UserViewModel extends ViewModel {

    public final MutableLiveData<List<ParseUser>> users = new MutableLiveData<>();

    public LiveData<List<ParseUser>> getUsers(boolean fromServer) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Without fromServer, only the users pinned on the device are searched.
        if (!fromServer) {
            query.fromLocalDatastore();
        }
        query.whereEqualTo("Ciudad", ParseUser.getCurrentUser().getString("Ciudad"));
        query.findInBackground((found, e) -> {
            // A failed query leaves users with whatever it held before.
            if (e == null) {
                users.setValue(found);
            }
        });
        return users;
    }
}
