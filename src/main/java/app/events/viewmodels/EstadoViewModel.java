/*
 * Holds the drawer's LiveData; zona is seeded once at construction, and activo stays unset until
 * setActivo is called.
 */
package app.events.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.parse.ParseUser;

/**
 * The drawer's state: the zone shown in its header, which starts as the user's Ciudad, and
 * whether the user is active.
 */
public class EstadoViewModel extends ViewModel {

    public final MutableLiveData<String> zona = new MutableLiveData<>();
    public final MutableLiveData<Boolean> activo = new MutableLiveData<>();

    public EstadoViewModel() {
        ParseUser user = ParseUser.getCurrentUser();
        // With nobody signed in, zona is left without a value rather than set to null.
        if (user != null) {
            zona.setValue(user.getString("Ciudad"));
        }
    }

    public void setActivo(boolean isActivo) {
        activo.setValue(isActivo);
    }
}
