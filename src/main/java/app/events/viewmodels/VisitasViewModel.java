/*
 * Two background queries run one inside the other: first the day's Gestion rows, then every
 * Fotografias row whose visita points at one of them. Only when both have answered is the joined
 * list published to visitas. A failed first query publishes an empty list, so observers always get
 * an answer. A failed photo query still publishes the visits, each with no photos.
 */
package app.events.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.events.models.Visit;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The client visits of the signed-in user's zone that were closed on a day (dd-MM-yyyy), from
 * the server, each with its Fotografias.
 */
public class VisitasViewModel extends ViewModel {

    public final MutableLiveData<List<Visit>> visitas = new MutableLiveData<>();

    public LiveData<List<Visit>> getVisitas(String fecha) {
        ParseQuery<ParseObject> query = new ParseQuery<>("Gestion");
        query.whereEqualTo("Tipo", "cliente");
        query.whereEqualTo("Zona", ParseUser.getCurrentUser().getString("Ciudad"));
        // The date must match the stored text exactly, so fecha has to be dd-MM-yyyy, the same
        // form checkOut_Fecha holds.
        query.whereEqualTo("checkOut_Fecha", fecha);
        query.findInBackground((gestiones, e) -> {
            if (e != null) {
                visitas.setValue(new ArrayList<>());
                return;
            }
            ParseQuery<ParseObject> fotos = new ParseQuery<>("Fotografias");
            // Matching on the visita pointer fetches the photos of all the day's visits in one
            // request.
            fotos.whereContainedIn("visita", gestiones);
            fotos.findInBackground((fotografias, error) -> {
                List<Visit> list = new ArrayList<>();
                for (ParseObject gestion : gestiones) {
                    Visit visit = new Visit();
                    visit.client = gestion.getString("Cliente");
                    visit.advisor = gestion.getString("User");
                    visit.date = gestion.getString("checkOut_Fecha");
                    visit.checkInTime = gestion.getString("hora_checkIn");
                    visit.checkOutTime = gestion.getString("hora_checkOut");
                    visit.management = gestion.getString("Gestion");
                    visit.amount = gestion.getString("Monto_Desc");
                    visit.detail = gestion.getString("Detalle");
                    visit.order = gestion.getString("NumOrden");
                    visit.signature = gestion.getParseFile("Firma");
                    visit.photos = new ArrayList<>();
                    // Every photo is checked against every visit, so 5 visits and 20 photos make
                    // the inner test run 100 times; after a photo error the loop walks an empty
                    // list.
                    for (ParseObject foto : error == null ? fotografias : new ArrayList<ParseObject>()) {
                        ParseObject visita = foto.getParseObject("visita");
                        // Photos are matched by object id, and one without a visita pointer is
                        // skipped.
                        if (visita != null && gestion.getObjectId().equals(visita.getObjectId())) {
                            ParseFile file = foto.getParseFile("foto");
                            visit.photos.add(file);
                        }
                    }
                    list.add(visit);
                }
                visitas.setValue(list);
            });
        });
        return visitas;
    }
}
