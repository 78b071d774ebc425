/*
 * Queries the Clientes rows pinned on the device for a zone and publishes them as ClienteItem
 * pairs through clientes. loadClientes and refresh share that one LiveData, so each refresh
 * replaces what observers see.
 */
package app.events.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mellalix.control.model.ClienteItem;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The pinned clients of a zone, each with its advisor. A null zone means the signed-in user's
 * Ciudad.
 */
public class ClientesViewModel extends ViewModel {

    public final MutableLiveData<List<ClienteItem>> clientes = new MutableLiveData<>();

    public LiveData<List<ClienteItem>> loadClientes(String zona) {
        refresh(zona);
        return clientes;
    }

    /** Reads the zone's clients from the local datastore again. */
    public void refresh(String zona) {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = new ParseQuery<>("Clientes");
        query.fromLocalDatastore();
        // A null zona falls back to the signed-in user's Ciudad, so a current user must exist when
        // no zone is given.
        query.whereEqualTo("Zona", zona != null ? zona : user.getString("Ciudad"));
        // Including Usuario brings the advisor pointer's data with each client, which getParseUser
        // then reads.
        query.include("Usuario");
        query.findInBackground((objects, e) -> {
            // After a failed query, clientes keeps its previous value.
            if (e == null) {
                List<ClienteItem> items = new ArrayList<>();
                for (ParseObject object : objects) {
                    ClienteItem item = new ClienteItem();
                    item.cliente = object;
                    item.usuario = object.getParseUser("Usuario");
                    items.add(item);
                }
                clientes.setValue(items);
            }
        });
    }
}
