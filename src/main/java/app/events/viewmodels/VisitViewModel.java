/*
 * Keeps one flag for the form; setReadyToSave must run on the main thread, since it uses setValue
 * rather than postValue.
 */
package app.events.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The visit form's state: whether it is ready to save, that is, whether no photo or signature
 * upload is still running.
 */
public class VisitViewModel extends ViewModel {

    public final MutableLiveData<Boolean> readyToSave = new MutableLiveData<>();

    public void setReadyToSave(Boolean ready) {
        readyToSave.setValue(ready);
    }
}
