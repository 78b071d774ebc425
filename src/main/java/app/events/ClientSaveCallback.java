/*
 * Holds the edit dialog and its name, phone and email fields until a Parse save completes, then
 * lets the activity refresh from them.
 */
package app.events;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mellalix.control.ClientesSingle;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Parse save callback. After a successful save it hands the three edited fields and the dialog
 * to the activity's updateUI.
 */
public final class ClientSaveCallback implements SaveCallback {
    public final ClientesSingle activity;
    public final EditText nameField;
    public final EditText phoneField;
    public final EditText emailField;
    public final DialogInterface dialog;

    public ClientSaveCallback(ClientesSingle activity, EditText nameField, EditText phoneField, EditText emailField, DialogInterface dialog) {
        this.activity = activity;
        this.nameField = nameField;
        this.phoneField = phoneField;
        this.emailField = emailField;
        this.dialog = dialog;
    }

    @Override
    public final void done(ParseException parseException) {
        // On failure nothing happens here: the dialog stays open and the error is neither shown
        // nor logged.
        if (parseException == null) {
            activity.updateUI(dialog, nameField, phoneField, emailField);
        }
    }
}
